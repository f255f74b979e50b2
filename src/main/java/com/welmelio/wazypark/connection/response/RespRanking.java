/*
 * Ranking reply: the "ranking" object nests the user's own Position under "myPosition" and the
 * listed Positions under "positions", so callers go through getRanking, which is null when the key
 * is missing, before reading either.
 */
package com.welmelio.wazypark.connection.response;

import com.google.gson.annotations.SerializedName;
import com.welmelio.wazypark.model.Position;

import java.util.List;

public class RespRanking extends RespStatus {

    @SerializedName("ranking")
    private Ranking ranking;

    public Ranking getRanking() {
        return ranking;
    }

    public static class Ranking {

        @SerializedName("myPosition")
        private Position myPosition;
        @SerializedName("positions")
        private List<Position> positions;

        public Position getMyPosition() {
            return myPosition;
        }

        public List<Position> getPositions() {
            return positions;
        }
    }
}
