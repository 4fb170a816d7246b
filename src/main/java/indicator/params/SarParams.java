package indicator.params;

/**
 * Parabolic SAR: starting and largest acceleration step.
 */
public class SarParams {
    private double minSpeed = 0.02;
    private double maxSpeed = 0.2;

    public double getMinSpeed() {
        return minSpeed;
    }

    public void setMinSpeed(double value) {
        minSpeed = value;
    }

    public double getMaxSpeed() {
        return maxSpeed;
    }

    public void setMaxSpeed(double value) {
        maxSpeed = value;
    }
}
