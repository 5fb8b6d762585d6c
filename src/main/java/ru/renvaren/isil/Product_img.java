/*
 * A Product row that also carries an image address, returned by getimg().
 */
package ru.renvaren.isil;

public class Product_img extends Product {
    private String img;

    public Product_img(String name, String data, String text, String img, String id) {
        super(name, data, text, id);
        this.img = img;
    }

    public String getimg() {
        return img;
    }
}
