/*
 * Holds one message record and can be passed between components as a Parcelable. Eleven protected
 * fields cover the common message data, and further private fields describe VIP-expiry, guard and
 * VIP messages but have no accessors here. The Parcel constructor and writeToParcel carry only the
 * eleven protected fields, in the same order, so the private fields come back at their defaults
 * after a round trip. Only desc has a setter.
 */
package com.valrorio.baitu.entrys;

import android.os.Parcel;
import android.os.Parcelable;

//消息
public class MessageEntry implements Parcelable{
	//运营消息
    protected String id;//消息id
    protected String uid;//用户id
    protected long time;//时间
    protected String readed;//已读未读
    protected String deleted;//删除与否
    protected String type;//类型
    protected String title;//内容标题
    protected String content_id;//内容id
    protected String img_url;//图片地址
    protected String desc;//描述内容
    protected String url; //扩展字段

    //vip过期消息
    private String props_end_time;//道具过期时间 yyyy-MM-dd HH:mm:ss
    private String props_start_time;//道具购买时间 yyyy-MM-dd HH:mm:ss
    private String props_name;//道具名
    private boolean active;//是否过期
    private long props_expire_days;//道具距过期天数

    //守护消息
    private String shouhu_end_time;//守护过期时间
    private String shouhu_start_time;//守护开始时间
    private int shouhu_days;//守护天数
    private long shouhu_expire_days;//距离到期天数
    private String shouhu_name;//守护道具名
    private int shouhu_rid;//守护主播房间号
    private String shouhu_room_name;//守护主播的房间名称

    //vip消息
    private int vip_month;//vip月份
    private String vip_name;//vip名称
    private long vip_expire_days;//vip距离到期天数

    public MessageEntry() {
    }

    /**
     * Reads in exactly the order writeToParcel writes: two strings, the long time, then eight
     * strings. A new field must go into both at the same position, or later values land in the
     * wrong fields.
     */
    protected MessageEntry(Parcel in) {
        id = in.readString();
        uid = in.readString();
        time = in.readLong();
        readed = in.readString();
        deleted = in.readString();
        type = in.readString();
        title = in.readString();
        content_id = in.readString();
        img_url = in.readString();
        desc = in.readString();
        url = in.readString();
    }

    /**
     * Parcel readers use CREATOR to rebuild a MessageEntry from a Parcel or to allocate an array;
     * newArray returns an array of null slots for the reader to fill.
     */
    public static final Creator<MessageEntry> CREATOR = new Creator<MessageEntry>() {
        @Override
        public MessageEntry createFromParcel(Parcel in) {
            return new MessageEntry(in);
        }

        @Override
        public MessageEntry[] newArray(int size) {
            return new MessageEntry[size];
        }
    };

    public String getId() {
        return id;
    }

    public String getUid() {
        return uid;
    }

    public long getTime() {
        return time;
    }

    public String getReaded() {
        return readed;
    }

    public String getDeleted() {
        return deleted;
    }

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getContent_id() {
        return content_id;
    }

    public String getImg_url() {
        return img_url;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public int describeContents() {
        // 0 declares that the flattened form holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(uid);
        dest.writeLong(time);
        dest.writeString(readed);
        dest.writeString(deleted);
        dest.writeString(type);
        dest.writeString(title);
        dest.writeString(content_id);
        dest.writeString(img_url);
        dest.writeString(desc);
        dest.writeString(url);
    }
}
