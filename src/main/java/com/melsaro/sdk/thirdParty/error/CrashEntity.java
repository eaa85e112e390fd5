/*
 * Holds one crash record, its save time and its full stack trace, both as a database row through
 * DbEntity and as a Parcelable. The two fields go into and out of a Parcel in the same order, time
 * and then stackTrace, which the Parcel format depends on.
 */
package com.melsaro.sdk.thirdParty.error;

import android.os.Parcel;
import android.os.Parcelable;

import com.melsaro.sdk.downloads.aria.orm.DbEntity;
import com.melsaro.sdk.downloads.aria.orm.DbIgnore;

public class CrashEntity extends DbEntity implements Parcelable{
    @DbIgnore
    public static final Parcelable.Creator<CrashEntity> CREATOR =
            new Parcelable.Creator<CrashEntity>() {
                @Override
                public CrashEntity createFromParcel(Parcel source) {
                    // Delegates to the Parcel constructor, which has to read fields in the order
                    // writeToParcel writes them.
                    return new CrashEntity(source);
                }

                @Override
                public CrashEntity[] newArray(int size) {
                    return new CrashEntity[size];
                }
            };

    /**
     * 保存时间
     */
    private String time = "";

    /**
     * crash异常堆栈信息
     */
    private String stackTrace = "";

    /**
     * Fields start as empty strings; CrashReporter fills them through the setters before calling
     * save().
     */
    public CrashEntity() {
    }

    public CrashEntity(Parcel source) {
        // time is read before stackTrace to match writeToParcel; reversing only one side would
        // swap the two values.
        this.time = source.readString();
        this.stackTrace = source.readString();
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getStackTrace() {
        return stackTrace;
    }

    public void setStackTrace(String stackTrace) {
        this.stackTrace = stackTrace;
    }

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.time);
        dest.writeString(this.stackTrace);
    }
}
