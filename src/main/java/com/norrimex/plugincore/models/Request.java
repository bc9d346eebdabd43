/*
 * Generic Parcelable envelope for a request: a string identifier, a command code, a request code
 * and an optional nested Parcelable payload. The communicate helpers fill in dataIdentifier and
 * command and put the envelope in a Message bundle under "data". On the reading side, a payload
 * that cannot be unparcelled leaves data null and a toast is shown instead of the read failing.
 */
package com.norrimex.plugincore.models;

import android.os.BadParcelableException;
import android.os.Parcel;
import android.os.Parcelable;

import com.torvalix.common.manager.AppContext;
import com.torvalix.common.BaseApplication;
import com.torvalix.common.util.Toaster;

public class Request<T extends Parcelable> implements Parcelable {

    public String dataIdentifier;
    public int command;
    public int requestCode;
    public T data;

    public Request() {
    }

    protected Request(Parcel in) {
        dataIdentifier = in.readString();
        command = in.readInt();
        requestCode = in.readInt();
        // readParcelable resolves the payload class by name through this class's loader, and the
        // unchecked assignment to T is not verified here.
        try {
            //noinspection unchecked
            data = in.readParcelable(getClass().getClassLoader());
        } catch (BadParcelableException e) {
            //If Plugin and NorriMex have different versions there's a mismatch of Parcelables (i.e. models);
            e.printStackTrace();
            // data stays null after this failure. The toast is posted through
            // AppContext.mainHandler instead of being shown from the thread doing the
            // unparcelling.
            AppContext.mainHandler.post(() -> Toaster.showToast(BaseApplication.getAppContext(), "Version Mismatch, contact developer"));
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(dataIdentifier);
        dest.writeInt(command);
        dest.writeInt(requestCode);
        // writeParcelable stores the payload's class name before its fields; a null payload is
        // written as a null marker and reads back as null.
        dest.writeParcelable(data, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The Creator is raw because T cannot be recovered from the parcel, so readers get a Request
     * with no type argument.
     */
    public static final Creator<Request> CREATOR = new Creator<Request>() {
        @Override
        public Request createFromParcel(Parcel in) {
            return new Request(in);
        }

        @Override
        public Request[] newArray(int size) {
            return new Request[size];
        }
    };
}
