/*
 * Holds one list row's name, data, text and id strings, each set once in the constructor and read
 * back through its getter.
 */
package ru.renvaren.isil;

public class Product {
    private String name;
    private String data;
    private String text;
    private String id;

    public Product(String name, String data, String text, String id) {
        this.name = name;
        this.data = data;
        this.text = text;
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public String getData() {
        return data;
    }

    public String getText() {
        return text;
    }

    public String getId() {
        return id;
    }
}
