/*
 * Wraps a list of GameRankInfo rows, each holding user id, nickname and score as Strings;
 * getRankList returns rows, which is null until assigned.
 */
package com.valrorio.baitu.entrys;

import java.util.List;

/**
 * 游戏中的排行榜
 */

public class GameRankListEntry{

    private List<GameRankInfo> rows;

    public List<GameRankInfo> getRankList() {
        return rows;
    }

    /**
     * A non-static inner class, so each instance needs an enclosing GameRankListEntry.
     */
    public class GameRankInfo {
        String UserId;
        String nickname;
        String score;

        public GameRankInfo(){
        }

        public String getScore() {
            return score;
        }

        public String getUserId() {
            return UserId;
        }

        public String getNickname() {
            return nickname;
        }
    }
}
