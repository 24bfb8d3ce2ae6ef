/*
 * Describes one captured onboarding image, stored as an ORMLite row and passed between Android
 * components as a Parcelable. It holds a type code, a URI path, an identifier string and a page
 * number. The Parcel constructor reads id, type, path, identifier and page in the order
 * writeToParcel writes them, and clone gives a field-by-field copy.
 */
package com.lanbebex.carzonrent.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.apache.commons.lang3.builder.ToStringBuilder;

@DatabaseTable(tableName = "on_board_image")
public class OnBoardImage implements Parcelable, Cloneable {

    public static final Creator<OnBoardImage> CREATOR = new Creator<OnBoardImage>() {
        @Override
        public OnBoardImage createFromParcel(Parcel source) {
            return new OnBoardImage(source);
        }

        @Override
        public OnBoardImage[] newArray(int size) {
            return new OnBoardImage[size];
        }
    };

    /**
     * ORMLite needs a no-argument constructor to build the objects it reads back from the table;
     * removing it would break loading.
     */
    public OnBoardImage() {

    }

    protected OnBoardImage(Parcel in) {
        this.id = in.readInt();
        // The order must match writeToParcel exactly: int, int, string, string, int. Adding a
        // field in only one of the two places would shift every later read.
        this.imageType = in.readInt();
        this.uriPath = in.readString();
        this.identifier = in.readString();
        this.pageNumber = in.readInt();
    }


    @DatabaseField(generatedId = true, allowGeneratedIdInsert = true)
    private int id;

    @DatabaseField
    private int imageType;

    @DatabaseField
    private String uriPath;

    @DatabaseField
    private String identifier;

    /**
     * A primitive int is never null, so canBeNull=false only adds a NOT NULL constraint to the
     * column. An unset page number is stored as 0.
     */
    @DatabaseField(canBeNull = false)
    private int pageNumber;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getImageType() {
        return imageType;
    }

    public void setImageType(int imageType) {
        this.imageType = imageType;
    }

    public String getUriPath() {
        return uriPath;
    }

    public void setUriPath(String uriPath) {
        // A null path becomes the text "Not found", so values set through this setter are never
        // null. The Parcel constructor and ORMLite assign the field directly and can still leave
        // it null.
        if(uriPath == null){
            this.uriPath = "Not found";
        } else {
            this.uriPath = uriPath;
        }

    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public int getPageNumber() {
        return pageNumber;
    }

    public void setPageNumber(int pageNumber) {
        this.pageNumber = pageNumber;
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeInt(this.imageType);
        dest.writeString(this.uriPath);
        dest.writeString(this.identifier);
        dest.writeInt(this.pageNumber);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
