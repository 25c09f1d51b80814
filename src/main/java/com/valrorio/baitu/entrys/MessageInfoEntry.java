/*
 * Carries a notification message copied from a MessageEntry and then filled from up to four JSON
 * objects: a guard block, a VIP block, a props block and an active flag. Each parse method sets
 * only the keys that are present and leaves other fields as they were, so the parsers can run in
 * any order on one instance. The guard parser also rewrites desc using the guard names stored at
 * that moment. The object can travel through an Android Parcel, where writeToParcel and the Parcel
 * constructor must handle the same fields in the same order with the same types.
 */
package com.valrorio.baitu.entrys;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * description：消息通知
 */
public class MessageInfoEntry extends MessageEntry implements Parcelable {
    /**
     * Props (座驾) fields, filled by setCarObjectParse or their setters; null or 0 until then.
     */
    private String props_name;
    private String props_start_time;
    private String props_end_time;
    private long props_expire_days;
    /**
     * Stays false unless set by setActive or setActiveObjectParse. In a Parcel it is written last
     * as an int, 1 for true and 0 for false.
     */
    private boolean active;
    /**
     * Guard fields, filled by setShouhuObjectParse. The room name and guard name are also
     * substituted into desc.
     */
    private String shouhu_room_name;
    private String shouhu_name;
    private String shouhu_start_time;
    private String shouhu_end_time;
    private long shouhu_expire_days;
    private int shouhu_rid;
    private int shouhu_days;
    /**
     * VIP fields, filled only by setVIPObjectParse or their setters.
     */
    private String vip_name;
    private long vip_expire_days;
    private int vip_month;
    private String vip_end_time;
    /**
     * Copies the eleven base fields from messageEntry. Every field added by this class keeps its
     * Java default (null, 0 or false) until a parser or setter fills it. A null argument throws
     * NullPointerException at the first getter call.
     */
    public MessageInfoEntry(MessageEntry messageEntry) {
        this.id = messageEntry.getId();
        this.uid = messageEntry.getUid();
        this.time = messageEntry.getTime();
        this.readed = messageEntry.getReaded();
        this.deleted = messageEntry.getDeleted();
        this.type = messageEntry.getType();
        this.title = messageEntry.getTitle();
        this.content_id = messageEntry.getContent_id();
        this.img_url = messageEntry.getImg_url();
        this.desc = messageEntry.getDesc();
        this.url = messageEntry.getUrl();
    }

    /**
     * Parcel data has no field names, so values are read strictly by position in the order
     * writeToParcel wrote them. Reordering or retyping a field on one side only shifts every later
     * read onto the wrong bytes. active is read last here, though it is declared earlier, because
     * it is written last.
     */
    protected MessageInfoEntry(Parcel in) {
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
        props_name = in.readString();
        props_start_time = in.readString();
        props_end_time = in.readString();
        props_expire_days = in.readLong();
        shouhu_room_name = in.readString();
        shouhu_name = in.readString();
        shouhu_start_time = in.readString();
        shouhu_end_time = in.readString();
        shouhu_expire_days = in.readLong();
        shouhu_rid = in.readInt();
        shouhu_days = in.readInt();
        vip_name = in.readString();
        vip_expire_days = in.readLong();
        vip_month = in.readInt();
        vip_end_time = in.readString();
        active = in.readInt() == 1;
    }

    /**
     * Android uses this CREATOR to rebuild instances from a Parcel. newArray only allocates a
     * typed array of the given size, with every slot null.
     */
    public static final Creator<MessageInfoEntry> CREATOR = new Creator<MessageInfoEntry>() {
        @Override
        public MessageInfoEntry createFromParcel(Parcel in) {
            return new MessageInfoEntry(in);
        }

        @Override
        public MessageInfoEntry[] newArray(int size) {
            return new MessageInfoEntry[size];
        }
    };

    /**
     * Returns 0 because no file descriptors are written into the Parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes base fields first, then props, guard, VIP and active, mirroring the read order in the
     * Parcel constructor. A new field must be added at the same position in both places.
     */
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
        dest.writeString(props_name);
        dest.writeString(props_start_time);
        dest.writeString(props_end_time);
        dest.writeLong(props_expire_days);
        dest.writeString(shouhu_room_name);
        dest.writeString(shouhu_name);
        dest.writeString(shouhu_start_time);
        dest.writeString(shouhu_end_time);
        dest.writeLong(shouhu_expire_days);
        dest.writeInt(shouhu_rid);
        dest.writeInt(shouhu_days);
        dest.writeString(vip_name);
        dest.writeLong(vip_expire_days);
        dest.writeInt(vip_month);
        dest.writeString(vip_end_time);
        dest.writeInt(active ? 1 : 0);
    }

    /**
     * 获取守护房间
     */
    public String getShouhu_room_name() {
        return shouhu_room_name;
    }

    /**
     * 获取守护人昵
     */
    public String getShouhu_name() {
        return shouhu_name;
    }

    /**
     * 获取开始时间
     */
    public String getShouhu_start_time() {
        return shouhu_start_time;
    }

    /**
     * 获取结束时间
     */
    public String getShouhu_end_time() {
        return shouhu_end_time;
    }

    /**
     * 获取过期天数
     */
    public long getShouhu_expire_days() {
        return shouhu_expire_days;
    }

    /**
     * 设置守护房间
     */
    public void setShouhu_room_name(String shouhuRoomName) {
        this.shouhu_room_name = shouhuRoomName;
    }

    /**
     * 设置守护人昵
     */
    public void setShouhu_name(String shouhuName) {
        this.shouhu_name = shouhuName;
    }

    /**
     * 设置开始时间
     */
    public void setShouhu_start_time(String shouhuStartTime) {
        this.shouhu_start_time = shouhuStartTime;
    }

    /**
     * 设置结束时间
     */
    public void setShouhu_end_time(String shouhuEndTime) {
        this.shouhu_end_time = shouhuEndTime;
    }

    /**
     * 设置守护过期天数
     */
    public void setShouhu_expire_days(long shouhuExpireDays) {
        this.shouhu_expire_days = shouhuExpireDays;
    }

    /**
     * 获取房间rid
     */
    public int getShouhu_rid() {
        return shouhu_rid;
    }

    /**
     * 设置房间rid
     */
    public void setShouhu_rid(int shouhu_rid) {
        this.shouhu_rid = shouhu_rid;
    }

    /**
     * 获取守护天数
     */
    public int getShouhu_days() {
        return shouhu_days;
    }

    /**
     * 设置守护天数
     */
    public void setShouhu_days(int shouhu_days) {
        this.shouhu_days = shouhu_days;
    }

    /**
     * 守护json对象解析
     */
    public void setShouhuObjectParse(JSONObject shouhuObject) {
        // Each key is optional. A missing key leaves the current value, so a second call with
        // fewer keys keeps the earlier values.
        try {
            if (shouhuObject != null) {
                if (shouhuObject.has("shouhu_room_name")) {
                    setShouhu_room_name(shouhuObject.getString("shouhu_room_name"));
                }
                if (shouhuObject.has("shouhu_name")) {
                    setShouhu_name(shouhuObject.getString("shouhu_name"));
                }
                if (shouhuObject.has("shouhu_start_time")) {
                    setShouhu_start_time(shouhuObject.getString("shouhu_start_time"));
                }
                if (shouhuObject.has("shouhu_end_time")) {
                    setShouhu_end_time(shouhuObject.getString("shouhu_end_time"));
                }
                if (shouhuObject.has("shouhu_expire_days")) {
                    setShouhu_expire_days(shouhuObject.getLong("shouhu_expire_days"));
                }
                if (shouhuObject.has("shouhu_rid")) {
                    setShouhu_rid(shouhuObject.getInt("shouhu_rid"));
                }
                if (shouhuObject.has("shouhu_days")) {
                    setShouhu_days(shouhuObject.getInt("shouhu_days"));
                }
                // 替换数据
                if (getDesc() != null && getShouhu_room_name() != null && getShouhu_name() != null) {
                    setDesc(getDesc()
                            .replace("shouhu_room_name", getShouhu_room_name())
                            .replace("room_name", getShouhu_room_name())
                            .replace("shouhu_name", getShouhu_name()));
                }
            }
        } catch (JSONException e) {
            // Only JSONException is caught. A value that cannot be read as the requested type
            // stops parsing at that key, keeps the setters already applied and skips the desc
            // replacement. The replacement runs only when desc and both names are set.
            e.printStackTrace();
        }
    }

    /**
     * 获取VIP昵称
     */
    public String getVip_name() {
        return vip_name;
    }

    /**
     * 获取VIP天数
     */
    public long getVip_expire_days() {
        return vip_expire_days;
    }

    /**
     * 设置VIP昵称
     */
    public void setVip_name(String vip_name) {
        this.vip_name = vip_name;
    }

    /**
     * 设置VIP天数
     */
    public void setVip_expire_days(long vip_expire_days) {
        this.vip_expire_days = vip_expire_days;
    }

    /**
     * 获取VIP月份
     */
    public int getVip_month() {
        return vip_month;
    }

    /**
     * 设置VIP月份
     */
    public void setVip_month(int vip_month) {
        this.vip_month = vip_month;
    }

    /**
     * 获取VIP到期时间
     */
    public String getVip_end_time() {
        return vip_end_time;
    }

    /**
     * 设置VIP到期时间
     */
    public void setVip_end_time(String end_time) {
        this.vip_end_time = end_time;
    }

    /**
     * VIP的json解析
     */
    public void setVIPObjectParse(JSONObject vipObject) {
        // Same pattern as the guard parser. Keys are applied in order, and a JSONException, for
        // example from a vip_month that is not a number, stops at that key while keeping the
        // values already set. No desc replacement happens for VIP data.
        try {
            if (vipObject != null) {
                if (vipObject.has("vip_name")) {
                    setVip_name(vipObject.getString("vip_name"));
                }
                if (vipObject.has("vip_expire_days")) {
                    setVip_expire_days(vipObject.getLong("vip_expire_days"));
                }
                if (vipObject.has("vip_month")) {
                    setVip_month(vipObject.getInt("vip_month"));
                }
                if (vipObject.has("vip_end_time")) {
                    setVip_end_time(vipObject.getString("vip_end_time"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取座驾名字
     */
    public String getProps_name() {
        return props_name;
    }

    /**
     * 获取座驾开始时间
     */
    public String getProps_start_time() {
        return props_start_time;
    }

    /**
     * 获取座驾结束时间
     */
    public String getProps_end_time() {
        return props_end_time;
    }

    /**
     * 获取座驾过期天数
     */
    public long getProps_expire_days() {
        return props_expire_days;
    }

    /**
     * 设置座驾名字
     */
    public void setProps_name(String props_name) {
        this.props_name = props_name;
    }

    /**
     * 设置座驾开始时间
     */
    public void setProps_start_time(String props_start_time) {
        this.props_start_time = props_start_time;
    }

    /**
     * 设置座驾到期时间
     */
    public void setProps_end_time(String props_end_time) {
        this.props_end_time = props_end_time;
    }

    /**
     * 设置座驾过期天数
     */
    public void setProps_expire_days(long props_expire_days) {
        this.props_expire_days = props_expire_days;
    }

    /**
     *
     * 汽车json解析
     */
    public void setCarObjectParse(JSONObject carObject) {
        // Sets only the props keys present in carObject. A JSONException from a bad value skips
        // the remaining keys, and the error is only printed.
        try {
            if (carObject != null) {
                if (carObject.has("props_name")) {
                    setProps_name(carObject.getString("props_name"));
                }
                if (carObject.has("props_start_time")) {
                    setProps_start_time(carObject.getString("props_start_time"));
                }
                if (carObject.has("props_end_time")) {
                    setProps_end_time(carObject.getString("props_end_time"));
                }
                if (carObject.has("props_expire_days")) {
                    setProps_expire_days(carObject.getLong("props_expire_days"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取是否到期
     */
    public boolean getActive() {
        return active;
    }

    /**
     * 设置是否到期
     */
    public void setActive(Boolean active) {
        // The parameter is a boxed Boolean. Passing null unboxes into the primitive field and
        // throws NullPointerException.
        this.active = active;
    }

    /**
     * 根据json解析是否到期
     */
    public void setActiveObjectParse(JSONObject is_expire) {
        // When the object is null or has no "active" key, active keeps its previous value, which
        // is false on a fresh instance.
        try {
            if (is_expire != null && is_expire.has("active")) {
                setActive(is_expire.getBoolean("active"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
