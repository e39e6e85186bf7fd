package com.valdatra.activities;

/** The fixed names shown by ListViewDraggingAnimation. */
public class Cheeses {

    public static final String[] sCheeseStrings = {
            "Brie", "Camembert", "Cheddar", "Edam", "Emmental", "Feta",
            "Gouda", "Gruyere", "Manchego", "Mozzarella", "Parmesan", "Roquefort"
    };
}
