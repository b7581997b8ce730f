package com.example.alexhorror.entity;

/** The wood a log player is made of. */
public enum LogVariant {
    OAK;

    public static LogVariant byId(int id) {
        return id >= 0 && id < values().length ? values()[id] : OAK;
    }
}
