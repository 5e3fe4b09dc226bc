/*
 * A Parcelable pair of an ActionType and an ActionDifficult, written as their enum constant names
 * and rebuilt with valueOf, so a list of them can travel in an Intent extra.
 */
package com.dalvavex.sdk.live.widget.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalvavex.sdk.live.enums.ActionDifficult;
import com.dalvavex.sdk.live.enums.ActionType;

/**
 * One requested action and its difficulty, handed to LiveActivity in the "actionArray" extra.
 */
public class Action implements Parcelable {
    private final ActionType type;
    private final ActionDifficult difficult;

    public Action(ActionType type, ActionDifficult difficult) {
        this.type = type;
        this.difficult = difficult;
    }

    protected Action(Parcel in) {
        // Reads in the order writeToParcel writes, type then difficulty; an unknown name makes
        // valueOf throw IllegalArgumentException.
        this(ActionType.valueOf(in.readString()), ActionDifficult.valueOf(in.readString()));
    }

    public ActionType getType() {
        return type;
    }

    public ActionDifficult getDifficult() {
        return difficult;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type.name());
        dest.writeString(difficult.name());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Required by Parcelable; createFromParcel goes through the Parcel constructor above.
     */
    public static final Creator<Action> CREATOR = new Creator<Action>() {
        @Override
        public Action createFromParcel(Parcel in) {
            return new Action(in);
        }

        @Override
        public Action[] newArray(int size) {
            return new Action[size];
        }
    };
}
