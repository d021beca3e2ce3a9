/*
 * Holds one fuel record's values as strings, plus an int partial flag, through plain getters and
 * setters with no checks.
 */
package th.torrinix.com;

class Fuel {

    /**
     * Every value except partial is a String, so callers format numbers before setting them and
     * parse them again for arithmetic.
     */
    private String index;
    private String date;
    private String odometer;
    private String distance;
    private String fuel_volume;
    private String fuel_price;
    private String fuel_cost;
    /**
     * Set through setLtPerHKM and read through getLtPerHKM; the accessor names differ from the
     * field name.
     */
    private String ltphkm;
    private String comment;
    /**
     * The only numeric field; its values come entirely from callers.
     */
    private int partial;

    public String getIndex() { return index; }

    public void setIndex(String index) {
        this.index = index;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getOdometer() {
        return odometer;
    }

    public void setOdometer(String odometer) {
        this.odometer = odometer;
    }

    public String getFuelVolume() {
        return fuel_volume;
    }

    public void setFuelVolume(String fuel_volume) {
        this.fuel_volume = fuel_volume;
    }

    public String getFuelCost() {
        return fuel_cost;
    }

    public void setFuelCost(String fuel_cost) {
        this.fuel_cost = fuel_cost;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getLtPerHKM() {
        return ltphkm;
    }

    public void setLtPerHKM(String ltphkm) {
        this.ltphkm = ltphkm;
    }

    public String getFuelPrice() {
        return fuel_price;
    }

    public void setFuelPrice(String fuel_price) {
        this.fuel_price = fuel_price;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public int getPartial() {
        return partial;
    }

    public void setPartial(int partial) {
        this.partial = partial;
    }
}
