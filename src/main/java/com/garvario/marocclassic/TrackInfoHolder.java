package com.garvario.marocclassic;

import java.util.ArrayList;
import java.util.List;

/**
 * Plain data holder: four strings that start out empty and an initially empty list.
 */
final class TrackInfoHolder {

    final PlaylistExpander owner;

    String name;
    String url;
    String summary;
    String notes;
    List   items;

    private TrackInfoHolder(PlaylistExpander owner) {
        super();
        this.owner = owner;
        this.name         = "";
        this.url          = "";
        this.summary      = "";
        this.notes        = "";
        this.items        = new ArrayList();
    }

    /**
     * The byte argument is ignored and only gives access to the private constructor. All four
     * strings start as "" and the list starts empty, never null.
     */
    TrackInfoHolder(PlaylistExpander owner, byte unused) {
        this(owner);
    }
}
