/*
 * Stand-in for the AppDynamics agent's instrumentation hooks (the agent is not served by any registry).
 * The calls that replace a plain call (set a listener, execute a request, open a stream) do that work;
 * the reports of lifecycle, touch, configuration and network events report nothing.
 */
package com.appdynamics.eumagent.runtime;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.protocol.HttpContext;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;

public class InstrumentationCallbacks {

	public static void setOnClickListenerCalled(View view, View.OnClickListener listener) {
		view.setOnClickListener(listener);
	}

	public static void setOnItemClickListenerCalled(AdapterView<?> view, AdapterView.OnItemClickListener listener) {
		view.setOnItemClickListener(listener);
	}

	public static HttpResponse execute(HttpClient client, HttpUriRequest request, HttpContext context) throws IOException {
		return client.execute(request, context);
	}

	public static InputStream getInputStream(URLConnection connection) throws IOException {
		return connection.getInputStream();
	}

	public static void requestAboutToBeSent(URLConnection connection) {
	}

	public static void requestSent(URLConnection connection) {
	}

	public static void networkError(URLConnection connection, IOException e) {
	}

	public static void onCreateCalled(Object component, Bundle savedInstanceState) {
	}

	public static void onStartCalled(Object component) {
	}

	public static void onRestartCalled(Object component) {
	}

	public static void onResumeCalled(Object component) {
	}

	public static void onPauseCalled(Object component) {
	}

	public static void onStopCalled(Object component) {
	}

	public static void onDestroyCalled(Object component) {
	}

	public static void onConfigurationChangedCalled(Object component, Configuration configuration) {
	}

	public static void dispatchTouchEventCalled(Object component, MotionEvent event) {
	}
}
