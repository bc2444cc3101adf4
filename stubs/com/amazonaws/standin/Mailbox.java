// Stands in for the users' email inboxes: the messages that the cloud's sign-in service would mail
// (verification links, password reset codes) land here, where a person running the app or a test
// can read them and follow their links.
package com.amazonaws.standin;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Mailbox {
    private static final List<Message> messages = new ArrayList<>();

    private Mailbox() {
    }

    public static final class Message {
        public final String to;
        public final String subject;
        public final String body;
        public final long time;

        Message(String to, String subject, String body) {
            this.to = to;
            this.subject = subject;
            this.body = body;
            this.time = System.currentTimeMillis();
        }

        /** The first link in the body, or null. */
        public String link() {
            Matcher m = Pattern.compile("https://\\S+").matcher(body);
            return m.find() ? m.group() : null;
        }

        /** The first six-digit code in the body, or null. */
        public String code() {
            Matcher m = Pattern.compile("\\b\\d{6}\\b").matcher(body);
            return m.find() ? m.group() : null;
        }

        @Override
        public String toString() {
            return "To: " + to + "\nSubject: " + subject + "\n\n" + body;
        }
    }

    static synchronized void send(String to, String subject, String body) {
        messages.add(new Message(to, subject, body));
    }

    /** Every message sent so far, oldest first. */
    public static synchronized List<Message> messages() {
        return new ArrayList<>(messages);
    }

    /** The newest message to this address, or null. */
    public static synchronized Message latestTo(String address) {
        for (int i = messages.size() - 1; i >= 0; i--) {
            if (messages.get(i).to.equalsIgnoreCase(address)) return messages.get(i);
        }
        return null;
    }

    /** Opens a link from a message, as its reader's browser would, and returns the page's text. */
    public static String followLink(String link) {
        return CognitoService.openLink(link);
    }

    public static synchronized void clear() {
        messages.clear();
    }
}
