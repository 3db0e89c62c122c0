/*
 * Pairs a notification title with its message. Both are set once in the constructor and only read
 * afterwards through getters.
 */
package com.cytaro.funnywhatsappvideos.models;

//Notification model
public class Notification {
    private String notifTitle;
    private String notifMsg;

    public Notification(String title, String msg) {
        this.notifTitle = title;
        this.notifMsg = msg;
    }

    public String getNotifTitle() {
        return notifTitle;
    }

    public String getNotifMsg() {
        return notifMsg;
    }
}
