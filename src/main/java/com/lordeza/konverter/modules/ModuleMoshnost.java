/*
 * Converts power between dBm and milliwatts; Double or numeric String input is used as the value,
 * and anything else counts as 0.
 */
package com.lordeza.konverter.modules;

public class ModuleMoshnost {


	
	public Object dbm_to_millivat(Object x) {


			double k=0;

			if(x instanceof Double) k=(double)x;  else{
			if(x instanceof String) {

					k = Double.parseDouble(x.toString());

			 }  else  {  k=0;}
			}

			// Example: 20 dBm gives 10^2 = 100 mW.
			double mw=Math.pow(10,k/10);
             
			
	       return mw;
	}	
	
	public Object millivat_to_dbm(Object x) {

		double k=0;

		if(x instanceof Double) k=(double)x;  else{
		if(x instanceof String) {

				k = Double.parseDouble(x.toString());

		 }  else  {  k=0;}
		}

        // An input of 0 yields negative infinity.
        double dbm= 10*Math.log10(k);
		
       return dbm;
}	

}
