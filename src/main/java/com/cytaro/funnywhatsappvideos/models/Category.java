package com.cytaro.funnywhatsappvideos.models;

/**
 * A category as get_categories lists it; the drawer shows its name and opens its videos by id.
 */
public class Category {
    private String id;
    private String name;

    public Category(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
