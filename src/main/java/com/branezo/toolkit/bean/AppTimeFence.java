package com.branezo.toolkit.bean;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.util.List;

/**
 * Time ranges in which one app may be used. name holds the weekday numbers the ranges apply to.
 */
@Entity(tableName = "appTimeFence")
public class AppTimeFence {
    /**
     * _Id is generated by Room on insert, so one package may have several fence rows.
     */
    @PrimaryKey(autoGenerate = true)
    private int _Id;
    private String pkgName;
    public String name;
    /**
     * Storing timeVal needs a Room type converter. Its ranges keep the server's strings and are
     * not parsed here.
     */
    public List<TimeVal> timeVal;

    public int get_Id() {
        return _Id;
    }

    public void set_Id(int id) {
        _Id = id;
    }

    public String getPkgName() {
        return pkgName;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public String getName() {
        return name;
    }

    public List<TimeVal> getTimeVal() {
        return timeVal;
    }

    /**
     * One range, start and end as the server sends them ("HH:mm").
     */
    public static class TimeVal {
        private String startTime;
        private String endTime;

        public String getStartTime() {
            return startTime;
        }

        public String getEndTime() {
            return endTime;
        }
    }
}
