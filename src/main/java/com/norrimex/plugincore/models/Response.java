/*
 * Wraps a request code, a response code, a success flag and one Parcelable payload so they travel
 * across a Parcel together. The payload is written with writeParcelable, which stores its class
 * name, and is read back with the class loader of Response, so the payload's class must be
 * loadable from there. If reading the payload fails, the error is logged, a toast is posted to the
 * main handler and data stays null, while the three header fields keep the values already read.
 */
package com.norrimex.plugincore.models;

import android.os.BadParcelableException;
import android.os.Parcel;
import android.os.Parcelable;

import com.torvalix.common.BaseApplication;
import com.torvalix.common.manager.AppContext;
import com.torvalix.common.util.Toaster;

public class Response<T extends Parcelable> implements Parcelable {

    public static final Parcelable.Creator<Response> CREATOR = new Parcelable.Creator<Response>() {
        @Override
        public Response createFromParcel(Parcel source) {
            return new Response<>(source);
        }

        @Override
        public Response[] newArray(int size) {
            return new Response[size];
        }
    };
    private int requestCode;
    private int responseCode;
    private boolean isSuccess;
    private T data;


    public Response() {
    }

    protected Response(Parcel in) {
        this.requestCode = in.readInt();
        this.responseCode = in.readInt();
        this.isSuccess = in.readByte() != 0;
        try {
            // The class named in the parcel is resolved with this class's loader; a class that
            // cannot be found or created there raises BadParcelableException.
            this.data = in.readParcelable(getClass().getClassLoader());
        } catch (BadParcelableException e) {
            e.printStackTrace();
            // The toast is posted to mainHandler rather than shown directly, so it appears no
            // matter which thread parsed the parcel.
            AppContext.mainHandler.post(() -> Toaster.showToast(BaseApplication.getAppContext(), "Version Mismatch, contact developer"));
        }
    }

    public int getRequestCode() {
        return requestCode;
    }

    public Response setRequestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public Response setResponseCode(int responseCode) {
        this.responseCode = responseCode;
        return this;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    public Response setSuccess(boolean success) {
        isSuccess = success;
        return this;
    }

    @SuppressWarnings("unchecked")
    public <D extends Parcelable> D getData() {
        return (D) data;
    }

    public Response setData(T data) {
        this.data = data;
        return this;
    }

    public static Parcelable.Creator<Response> getCREATOR() {
        return CREATOR;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.requestCode);
        dest.writeInt(this.responseCode);
        dest.writeByte(this.isSuccess ? (byte) 1 : (byte) 0);
        dest.writeParcelable(this.data, flags);
    }

    @Override
    public String toString() {
        return "Response{" +
                ", requestCode=" + requestCode +
                ", responseCode=" + responseCode +
                ", isSuccess=" + isSuccess +
                ", data=" + (data == null ? "No Data" : data.toString()) +
                '}';
    }
}
