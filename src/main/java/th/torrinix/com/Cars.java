/*
 * Holds a car's number plate and one line of extra text, which CarsAdapter shows as two lines.
 */
package th.torrinix.com;

class Cars {

	private String number_plate;
	private String info;
		
	public String getNumber_plate() {
		return number_plate;
	}

	public void setNumber_plate(String number_plate) {
		this.number_plate = number_plate;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

}
