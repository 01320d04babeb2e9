package com.teltano.loochadroid.college.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * A course as the timetable draws it: a column (the day), a first period and a number of periods,
 * and the background colour the timetable picked for it.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public abstract class CourseInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private int color;

    /** First period, the row of the timetable. */
    public abstract int getStart();

    /** Number of periods the course lasts. */
    public abstract int getClasses();

    /** Column of the timetable, from getPositionByDay. */
    public abstract int getPosition();

    public abstract String getSubject_name();

    /**
     * Column of a day given as Calendar does (1 Sunday, 2 Monday ... 7 Saturday): Monday is the
     * first column and Sunday the last.
     */
    public static int getPositionByDay(int day) {
        return day >= 2 && day <= 7 ? day - 2 : 6;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    /** The cells the course covers. */
    public List<CourseCoordinate> getCoordinateInside() {
        List<CourseCoordinate> list = new ArrayList<CourseCoordinate>();
        for (int i = 0; i < getClasses(); i++) {
            list.add(new CourseCoordinate(getPosition(), getStart() + i));
        }
        return list;
    }

    /** The cells that touch the course: the row above and below it, and its rows in the columns on either side. */
    public List<CourseCoordinate> getCoordinateAround() {
        List<CourseCoordinate> list = new ArrayList<CourseCoordinate>();
        list.add(new CourseCoordinate(getPosition(), getStart() - 1));
        list.add(new CourseCoordinate(getPosition(), getStart() + getClasses()));
        for (int i = 0; i < getClasses(); i++) {
            list.add(new CourseCoordinate(getPosition() - 1, getStart() + i));
            list.add(new CourseCoordinate(getPosition() + 1, getStart() + i));
        }
        return list;
    }

    /** Whether the course covers any of the given cells. */
    public boolean hasCoordinateInclude(List<CourseCoordinate> coordinates) {
        for (CourseCoordinate c : getCoordinateInside()) {
            if (coordinates.contains(c)) {
                return true;
            }
        }
        return false;
    }

    /** One cell of the timetable. */
    public static class CourseCoordinate {
        public final int x;
        public final int y;

        public CourseCoordinate(int x, int y) {
            this.x = x;
            this.y = y;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof CourseCoordinate && ((CourseCoordinate) o).x == x && ((CourseCoordinate) o).y == y;
        }

        @Override
        public int hashCode() {
            return x * 31 + y;
        }
    }
}
