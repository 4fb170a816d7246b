package app.quote2;

/**
 * A price, a ratio to apply to it, and the value they give (price times ratio), such as a limit
 * price.
 */
public class Dispatcher {
    private Double price;
    private Double ratio;
    private Double value;

    public Double getPrice() {
        return price;
    }

    public void setPrice(Double price) {
        this.price = price;
    }

    public Double getRatio() {
        return ratio;
    }

    public void setRatio(Double ratio) {
        this.ratio = ratio;
    }

    public Double getValue() {
        return value;
    }

    public void setValue(Double value) {
        this.value = value;
    }
}
