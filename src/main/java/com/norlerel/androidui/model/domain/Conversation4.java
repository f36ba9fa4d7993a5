/*
 * Mutable conversation record that can hold an AdHoc4 or a Group4, plus a topic, a time, a
 * new-message count and a latest Message4 list that starts empty.
 */
package com.norlerel.androidui.model.domain;

import java.util.ArrayList;
import java.util.List;

public class Conversation4 {

    public String id;
    public boolean ownedByMe;
    public AdHoc4 addHoc;
    public Group4 group;
    public String topicName;
    public long time;
    public int newMessageCount;
    public List<Message4> latestMessages = new ArrayList<Message4>();

}
