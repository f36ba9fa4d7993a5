/*
 * One activity serves both the help list and a single topic page, chosen by the topic index in its
 * start intent. Without a valid index it lists the topic titles, and tapping a row starts this
 * same activity again with that row's index, which then shows the matching text in a plain text
 * view.
 */
package com.mirilor.mobile.android.fgvoip;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Help: the list of topics; a topic (ActivityIntents.HelpActions.ACTION_LAUNCH_HELP with its index
 * under ActivityIntents.HelpExtras.EXTRA_HELP_TOPIC) opens on its own page.
 */
public class HelpTopicListActivity extends Activity implements AdapterView.OnItemClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// -1 is the default for a missing extra, so a start without a topic opens the list.
		int topic = getIntent().getIntExtra(ActivityIntents.HelpExtras.EXTRA_HELP_TOPIC, -1);
		String[] titles = getResources().getStringArray(R.array.help_topic_titles);
		// An index outside the titles also falls back to the list: with three titles, topic 3
		// shows the list.
		if (topic >= 0 && topic < titles.length) {
			setTitle(titles[topic]);
			TextView text = new TextView(this);
			text.setId(R.id.help_topic_text);
			text.setPadding(24, 24, 24, 24);
			// help_topic_texts is read in parallel with help_topic_titles, so both arrays must
			// hold the topics in the same order.
			text.setText(getResources().getStringArray(R.array.help_topic_texts)[topic]);
			setContentView(text);
		} else {
			setTitle(R.string.help_title);
			ListView list = new ListView(this);
			list.setId(android.R.id.list);
			list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles));
			list.setOnItemClickListener(this);
			setContentView(list);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> list, View view, int position, long id) {
		// The row position equals the title index because the adapter lists the titles array in
		// order.
		startActivity(new Intent(ActivityIntents.HelpActions.ACTION_LAUNCH_HELP).setClass(this, HelpTopicListActivity.class)
				.putExtra(ActivityIntents.HelpExtras.EXTRA_HELP_TOPIC, position));
	}
}
