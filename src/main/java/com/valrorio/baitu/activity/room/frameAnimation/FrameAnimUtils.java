/*
 * Parses a gift animation folder on disk into a GiftAni. Each child whose name contains "actor"
 * becomes an Actor built from its config.json, and a child whose name contains "mp3" gives the
 * gift's sound path. The config's frames entries expand into a flat list of Frame records pointing
 * at "frame<N>" files in the actor folder, with alpha optionally interpolated across a range.
 * Sound entries attach a file to the frame at a given list index. The key getters fall back to
 * defaults when a key is missing or unreadable.
 */
package com.valrorio.baitu.activity.room.frameAnimation;

import android.graphics.Bitmap;
import android.graphics.Point;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

import org.apache.http.util.EncodingUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class FrameAnimUtils {

    /**
     * 礼物动画实体类
     */
    public static class GiftAni {
        /**
         * gid and from_who are not set by analyzeResourceFile and are left for the caller to fill
         * in.
         */
        public int gid;
        public ArrayList<Actor> actors;
        public String sound_path;
        public String from_who;
        public boolean looping = false;
    }

    public static class ShapeActor {
        public ArrayList<Point> source_path;
        public ArrayList<Point> dest_path;
        public Bitmap img;
        public float alpha;
    }

    public static class Frame {
        /**
         * balpha is true only when alpha was interpolated from an "alpha" range; otherwise alpha
         * stays fully opaque.
         */
        public boolean balpha = false;
        public String img_path;
        public int alpha = 255;
        /**
         * Set only on the frame where a sound starts.
         */
        public String sound_path = null;
    }

    /**
     * 动画实体类
     */
    public static class Actor {
        public ArrayList<Frame> frameBmps = null;    /* 帧数 */
        public long stateTimeFrame;
        public int indexFrame;
        public int width;
        public int frameRate;
        public int times;
        public long playedTime;
        public long duration;
        public int repeat;

        /**
         * Starts with an empty frame list, width 0 and zeroed playback counters.
         */
        public Actor() {
            frameBmps = new ArrayList<Frame>();
            width = 0;
            init();
        }

        /**
         * Resets only the playback progress fields. frameBmps, frameRate, duration and repeat are
         * kept, so the same actor can be replayed.
         */
        public void init() {
            indexFrame = 0;
            stateTimeFrame = 0;
            times = 0;
            playedTime = 0;
        }
    }

    // read json
    public static int getDuration(JSONObject json) {
        // Returns 0 when the key is absent or not an integer; a failed read is logged.
        int duration = 0;
        try {
            if (json.has("duration"))
                duration = json.getInt("duration");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return duration;
    }

    public static int getRepeatTime(JSONObject json) {
        // Defaults to a single play when "repeat" is absent or unreadable.
        int repeat = 1;
        try {
            if (json.has("repeat"))
                repeat = json.getInt("repeat");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return repeat;
    }


    public static int getFramerate(JSONObject json) {
        // Returns 0 when the key is absent or unreadable.
        int framerate = 0;
        try {
            if (json.has("framerate"))
                framerate = json.getInt("framerate");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return framerate;
    }

    /**
     * Without a "base" object the width is 100. With one, e.g. w 300, m 1080 and retference 720:
     * 720 / 1080 is 2/3, giving 200.
     */
    public static int calWidthFromJson(JSONObject width_json, int retference) {
        int baseWidth = 100;
        int referenceWidth = 1;
        float scale = 1;
        JSONObject base = null;
        base = width_json.optJSONObject("base");
        if (base != null) {
            // Missing keys default to 1, so a base without "m" scales by retference itself: w 300
            // with retference 720 gives 216000.
            baseWidth = base.optInt("w", 1);
            referenceWidth = base.optInt("m", 1);
            scale = (float) retference / referenceWidth;
        }
        return (int) (baseWidth * scale);
    }

    /**
     * Always returns a GiftAni. Any exception, such as a missing config, bad JSON or an unreadable
     * directory, is logged and leaves actors and sound_path null, because both are assigned only
     * after the loop.
     */
    public static GiftAni analyzeResourceFile(String resource_path) {
        GiftAni gift = new GiftAni();
        ArrayList<Actor> actors = new ArrayList<Actor>();
        Actor actor = null;
        String sound = "";
        try {
            File resourceDir = new File(resource_path);
            // listFiles returns null for a path that is not a readable directory, which ends in
            // the catch. Its order is unspecified, so actor order follows the file system.
            for (int i = 0; i < resourceDir.listFiles().length; i++) {
                File child = resourceDir.listFiles()[i];
                // A substring match, so any child name containing "actor" qualifies. It is tested
                // before "mp3".
                if (child.getName().contains("actor")) {
                    String child_path = child.getAbsolutePath();
                    actor = new Actor();
                    String config_path = child.getAbsolutePath() + File.separator + "config.json";
                    File config_file = new File(config_path);
                    FileInputStream ins = new FileInputStream(config_file);
                    // The config is read whole into a buffer the size of the file.
                    byte[] buffer = new byte[(int) config_file.length()];
                    int off = 0;
                    try {
                        int n;
                        // Loops because read may return fewer bytes than requested; it stops at
                        // end of file or once the buffer is full.
                        while (off < buffer.length && (n = ins.read(buffer, off, buffer.length - off)) > 0)
                            off += n;
                    } finally {
                        ins.close();
                    }
                    String fileContent = EncodingUtils.getString(buffer, 0, off, "UTF-8");

                    // A missing config already made FileInputStream throw above, which aborts the
                    // whole parse through the outer catch.
                    if (config_file.exists()) {
                        JSONObject obj = new JSONObject(fileContent);
                        JSONArray frames;
                        actor.frameRate = getFramerate(obj);
                        actor.duration = getDuration(obj);
                        actor.repeat = getRepeatTime(obj);
                        frames = obj.getJSONArray("frames");
                        for (int j = 0; j < frames.length(); j++) {
                            boolean has_alpha = false;
                            int from_alpha = 255;
                            int to_alpah = 255;
                            // min and max are inclusive frame file numbers.
                            int min = frames.getJSONObject(j).getInt("min");
                            int max = frames.getJSONObject(j).getInt("max");
                            has_alpha = frames.getJSONObject(j).has("alpha");
                            if (has_alpha) {
                                JSONObject alpha_object = frames.getJSONObject(j).getJSONObject("alpha");
                                from_alpha = alpha_object.getInt("from");
                                to_alpah = alpha_object.getInt("to");
                            }

                            // A single frame with "repeat" r is added r times, with alpha stepping
                            // toward "to" but never reaching it: from 0 to 255 over 5 gives 0, 51,
                            // 102, 153, 204. Without "repeat" it is added once with no alpha
                            // applied.
                            if (min == max) {
                                String img_path = child_path + File.separator + "frame" + min;
                                Frame temp_frame = new Frame();
                                temp_frame.img_path = img_path;
                                if (frames.getJSONObject(j).has("repeat")) {
                                    int repeate = frames.getJSONObject(j).getInt("repeat");
                                    for (int al = 0; al < repeate; al++) {
                                        Frame temp = new Frame();
                                        temp.img_path = img_path;
                                        if (has_alpha) {
                                            temp.balpha = true;
                                            temp.alpha = from_alpha + al * (to_alpah - from_alpha) / repeate;
                                        }
                                        actor.frameBmps.add(temp);
                                    }
                                } else
                                    actor.frameBmps.add(temp_frame);
                            } else {
                                // Alpha reaches "to" on the last frame: min 1, max 5, from 255, to
                                // 0 gives 255, 192, 128, 64, 0 with Java's truncating division. If
                                // min is greater than max, nothing is added.
                                for (int a = min; a <= max; a++) {
                                    String img_path = child_path + File.separator + "frame" + a;
                                    Frame temp = new Frame();
                                    temp.img_path = img_path;
                                    if (has_alpha) {
                                        temp.balpha = true;
                                        temp.alpha = from_alpha + (a - min) * (to_alpah - from_alpha) / (max - min);
                                    }
                                    actor.frameBmps.add(temp);
                                }

                            }
                        }
                        // "start" indexes the expanded frameBmps list, not a frame file number.
                        // Out-of-range entries are dropped, and a later entry for the same index
                        // overwrites an earlier one.
                        if (obj.has("sound")) {
                            JSONArray sounds = obj.getJSONArray("sound");
                            for (int k = 0; k < sounds.length(); k++) {
                                String sound_path = sounds.getJSONObject(k).getString("src");
                                sound_path = (child_path + File.separator + sound_path);
                                int pos = sounds.getJSONObject(k).getInt("start");
                                if (actor.frameBmps.size() > pos)
                                    actor.frameBmps.get(pos).sound_path = sound_path;
                            }
                        }
                    }
                    actors.add(actor);
                } else if (child.getName().contains("mp3")) {
                    // If several children match, the last one listed wins.
                    sound = child.getAbsolutePath();
                }
            }
            gift.actors = actors;
            gift.sound_path = sound;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return gift;
    }
}
