package ru.renvaren.isil;

public class Product22 extends Product {
    private String type;

    // the fifth value is given by MainActivity and read by nothing
    public Product22(String name, String data, String text, String type, String unused, String id) {
        super(name, data, text, id);
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
