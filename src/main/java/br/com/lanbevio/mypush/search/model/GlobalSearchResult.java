/*
 * Carries one global search response: a list of hits and a separate total for each of channels,
 * contacts, contact groups, topics and places. The lists and totals are set independently through
 * plain setters, so nothing here keeps a total equal to its list's size; a total may count more
 * matches than the list carries. Lists stay null until set, so callers must allow for a missing
 * category.
 */
package br.com.lanbevio.mypush.search.model;

import br.com.lanbevio.mypush.channel.model.ChannelEntity;
import br.com.lanbevio.mypush.places.model.PlaceSearchItem;
import br.com.lanbevio.mypush.topic.model.TopicEntity;

import java.util.List;

public class GlobalSearchResult {

    /**
     * Hit lists per category; each is null until its setter runs.
     */
    private List<ChannelEntity> channels;
    private List<ContactSearchItem> contacts;
    private List<ContactGroupSearchItem> groups;
    private List<TopicEntity> topics;
    private List<PlaceSearchItem> places;

    /**
     * Match counts per category, kept apart from the lists and 0 until set.
     */
    private long totalChannels;
    private long totalContacts;
    private long totalGroups;
    private long totalTopics;
    private long totalPlaces;

    public List<ChannelEntity> getChannels() {
        return channels;
    }

    public void setChannels(List<ChannelEntity> channels) {
        this.channels = channels;
    }

    public List<ContactSearchItem> getContacts() {
        return contacts;
    }

    public void setContacts(List<ContactSearchItem> contacts) {
        this.contacts = contacts;
    }

    public List<ContactGroupSearchItem> getGroups() {
        return groups;
    }

    public void setGroups(List<ContactGroupSearchItem> groups) {
        this.groups = groups;
    }

    public List<TopicEntity> getTopics() {
        return topics;
    }

    public void setTopics(List<TopicEntity> topics) {
        this.topics = topics;
    }

    public List<PlaceSearchItem> getPlaces() {
        return places;
    }

    public void setPlaces(List<PlaceSearchItem> places) {
        this.places = places;
    }

    public long getTotalChannels() {
        return totalChannels;
    }

    public void setTotalChannels(long totalChannels) {
        this.totalChannels = totalChannels;
    }

    public long getTotalContacts() {
        return totalContacts;
    }

    public void setTotalContacts(long totalContacts) {
        this.totalContacts = totalContacts;
    }

    public long getTotalGroups() {
        return totalGroups;
    }

    public void setTotalGroups(long totalGroups) {
        this.totalGroups = totalGroups;
    }

    public long getTotalTopics() {
        return totalTopics;
    }

    public void setTotalTopics(long totalTopics) {
        this.totalTopics = totalTopics;
    }

    public long getTotalPlaces() {
        return totalPlaces;
    }

    public void setTotalPlaces(long totalPlaces) {
        this.totalPlaces = totalPlaces;
    }
}
