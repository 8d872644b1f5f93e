/*
 * Holds offers in one shared instance: getInstance creates it on first call, setList swaps it, and
 * data.dealer.offers lists each offer's title, body, link and image source.
 */
package se.zalrenex.bilweb.api;

import java.util.ArrayList;

public class BWOffers {

	private static BWOffers _obj = null;
	public Data data = new Data();

	public BWOffers() {
	}

	public static BWOffers getInstance() {
		if (_obj == null)
			_obj = new BWOffers();

		return _obj;
	}
	public void setList(BWOffers obj){
		_obj = obj;
	}
	public class Data{
		public Dealer dealer = new Dealer();
	}
	
	public class Dealer {
		public ArrayList<Offers> offers = new ArrayList<Offers>();
	}

	public class Offers {
		public String body;
		public String title;
		public String link;
		public String imgsrc;
	}

}
