package ru.renvaren.isil;

public class Product22 extends Product {
    private String utl;

    // the fifth value is given by MainActivity and read by nothing
    public Product22(String name, String data, String text, String utl, String unused, String id) {
        super(name, data, text, id);
        this.utl = utl;
    }

    public String getutl() {
        return utl;
    }
}
