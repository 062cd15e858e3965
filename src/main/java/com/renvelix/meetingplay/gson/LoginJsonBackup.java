package com.renvelix.meetingplay.gson;

/** The server's other reply format: only its result and text are read. */
public class LoginJsonBackup {
    public boolean success;
    public String text;
}
