/*
 * Carries one ad's four strings through a Parcel, flattening them with writeToParcel and
 * rebuilding them through CREATOR.
 */
package biz.melralor.app.izda.mvp.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One ad: picture, target url, title and text. Parcelable so it can travel in an Intent extra.
 */
public class AdBean implements Parcelable {
    public String pic;
    public String url;
    public String title;
    public String content;

    public AdBean() {
    }

    /**
     * Reads the strings in the order writeToParcel writes them: pic, url, title, content. A Parcel
     * keeps no field names, so both methods must change together.
     */
    protected AdBean(Parcel in) {
        pic = in.readString();
        url = in.readString();
        title = in.readString();
        content = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(pic);
        dest.writeString(url);
        dest.writeString(title);
        dest.writeString(content);
    }

    @Override
    public int describeContents() {
        // 0 means no file descriptors among the contents.
        return 0;
    }

    public static final Creator<AdBean> CREATOR = new Creator<AdBean>() {
        @Override
        public AdBean createFromParcel(Parcel in) {
            return new AdBean(in);
        }

        @Override
        public AdBean[] newArray(int size) {
            return new AdBean[size];
        }
    };
}
