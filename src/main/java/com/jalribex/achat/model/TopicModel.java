/*
 * Serializable pair of a topic's display name and numeric id, so a topic can be written along with
 * the Serializable object that holds it.
 */
package com.jalribex.achat.model;

import java.io.Serializable;

/**
 * One topic tag of a message; kept inside MessageModel.
 */
public class TopicModel implements Serializable {
    /**
     * Both fields are a String and an int, which Java serialization handles without extra code.
     */
    private String name;
    private int topicId;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getTopicId() {
        return topicId;
    }

    public void setTopicId(int topicId) {
        this.topicId = topicId;
    }
}
