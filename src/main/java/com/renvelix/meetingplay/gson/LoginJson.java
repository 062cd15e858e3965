package com.renvelix.meetingplay.gson;

import java.util.ArrayList;
import java.util.List;

/** The events server's reply to a login: its result and the user's events. */
public class LoginJson {
    public boolean success;
    public String text;
    public List<Event> events = new ArrayList<Event>();

    public static class Event {
        public String name;
        public String date;
        public String url;
    }
}
