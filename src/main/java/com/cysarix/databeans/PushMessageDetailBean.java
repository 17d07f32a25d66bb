/*
 * Data shape of private fields with no constructors or accessors: a paged envelope (first and last
 * flags, totals, page size and number) around a single Content, which in turn holds a single
 * Location. Nothing in the class reads or writes these fields, so code outside it can only reach
 * them through reflection. Content and Location are inner classes rather than static ones, so each
 * instance belongs to an enclosing PushMessageDetailBean.
 */
package com.cysarix.databeans;

public class PushMessageDetailBean {

    private Content content;
    private boolean last;
    private int totalElements;
    private int totalPages;
    private int numberOfElements;
    private boolean first;
    private int size;
    private int number;

    /**
     * Inner, non-static class: creating one requires an enclosing PushMessageDetailBean instance.
     */
    class Content {
        private String from;
        private String locArgs;
        private String locKey;
        private long id;
        private long locationId;
        private long deviceId;
        private long sendTime;
        /**
         * One nested Location per Content; it stays null unless set through reflection.
         */
        private Location location;
    }

    /**
     * Also an inner, non-static class, with the same enclosing-instance requirement as Content.
     */
    class Location {
        private long id;
        private long deviceId;
        private String position;
        private double lng;
        private double lat;
        private double speed;
        private double altitude;
        private long positionTime;
        private double direction;
        private double clientState;
        private String positionType;
        private int satelliteCount;
        private int signalStrength;
        private int stepCount;
        private String gpsType;
        private int accuracy;
        private int state;
        private int power;
        private int rollCount;
        private int timeZone;
        private String otherParams;
        private int repeat;
        private long updateTime;
        private int needCorrect;
        private String location;
        private double latestRepeatTime;
    }
}
