package common;

import android.view.View;

/**
 * EventBus message naming an action. A tutorial request also carries the screen it is meant for
 * and what the tutorial shows.
 */
public class ActionEvent {
    private final String action;
    /**
     * These stay null for an event made with the action alone.
     */
    private Object target;
    private View tutorialAnchor;
    private String tutorialTitle;
    private String tutorialMessage;

    public ActionEvent(String action) {
        this.action = action;
    }

    /**
     * Any of these may be passed as null. The event keeps what it is given.
     */
    public ActionEvent(String action, Object target, View tutorialAnchor, String tutorialTitle, String tutorialMessage) {
        this.action = action;
        this.target = target;
        this.tutorialAnchor = tutorialAnchor;
        this.tutorialTitle = tutorialTitle;
        this.tutorialMessage = tutorialMessage;
    }

    public String getAction() {
        return action;
    }

    public Object getTarget() {
        return target;
    }

    public View getTutorialAnchor() {
        return tutorialAnchor;
    }

    public String getTutorialTitle() {
        return tutorialTitle;
    }

    public String getTutorialMessage() {
        return tutorialMessage;
    }
}
