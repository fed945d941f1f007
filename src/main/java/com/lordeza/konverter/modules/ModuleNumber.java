/*
 * Converts whole numbers, given as strings, between decimal and bases 2, 3, 8 and 16, and between
 * decimal and Roman numerals. Every method casts its argument to String and removes spaces before
 * parsing. The decimal-to-base methods divide repeatedly and prepend each remainder, so digits
 * come out most significant first. The base-to-decimal methods add each digit times a power of the
 * base given by its position. Results are returned as strings.
 */
package com.lordeza.konverter.modules;

public class ModuleNumber {

	public Object DesytInDvoichn(Object x) {

		String t=(String)x;
		t=t.replaceAll(" ", ""); // убрать пробелы
		long rest,digit,quotient;
		StringBuilder idvoich=new StringBuilder();

		// обработка 2-чного
		rest=Long.parseLong(t); // исходное число
		digit=0;
		quotient=0;



		// Loops while the value is at least two; once the quotient drops to 0 or 1 it is prepended
		// as the leading digit. Example 6: remainder 0 leaves 3, then remainder 1 leaves quotient
		// 1, giving "110".
		while (rest>1)
		{
			quotient=(long)Math.floor(rest/2);
	        digit=rest-2*quotient;
			idvoich.insert(0,""+digit);
			rest=quotient;

			if (rest<=1)idvoich.insert(0,""+rest);


		}

		// Inputs below 2 skip the loop, so the space-stripped text itself is returned and "1"
		// stays "1".
		if(idvoich.toString().equals("")) idvoich=new StringBuilder(t);
		return idvoich.toString();
	}

	public Object DesytInShesnadcaterichn(Object x) {

		String t=(String)x;
		t=t.replaceAll(" ", ""); // убрать пробелы
		long rest,digit,quotient;
		StringBuilder shesneadcat=new StringBuilder();


		// обработка 16-чного
		rest=Long.parseLong(t); // исходное число
		digit=0;
		quotient=0;

		String ez="0";

		// Example 255: the loop prepends F (255 - 16*15) and leaves 15, which the block below
		// prepends as F, giving "FF".
		if(rest>15)
		{
			while (rest>15)
			{
				quotient=(long)Math.floor(rest/16);
		        digit=rest-16*quotient;

		        ez=""+digit;
		        if(ez.equals("10"))ez="A";
		        if(ez.equals("11"))ez="B";
		        if(ez.equals("12"))ez="C";
		        if(ez.equals("13"))ez="D";
		        if(ez.equals("14"))ez="E";
		        if(ez.equals("15"))ez="F";

				shesneadcat.insert(0,ez);

				rest=quotient;
			}

			// Для последней единицы в начало!!!! 16-ричной
			ez=""+rest;
	        if(ez.equals("10"))ez="A";
	        if(ez.equals("11"))ez="B";
	        if(ez.equals("12"))ez="C";
	        if(ez.equals("13"))ez="D";
	        if(ez.equals("14"))ez="E";
	        if(ez.equals("15"))ez="F";

	        shesneadcat.insert(0,ez);
		}
		else
		{
			// Values 0 to 15 take this branch. The parsed value is mapped directly, so "12" gives
			// "C" and "7" gives "7".
			ez=""+rest;
	        if(ez.equals("10"))ez="A";
	        if(ez.equals("11"))ez="B";
	        if(ez.equals("12"))ez="C";
	        if(ez.equals("13"))ez="D";
	        if(ez.equals("14"))ez="E";
	        if(ez.equals("15"))ez="F";

	        shesneadcat=new StringBuilder(ez);
		}



		return shesneadcat.toString();
	}

	public Object DesytInTroichnoe(Object x) {

		String t=(String)x;
		StringBuilder troich=new StringBuilder();
		t=t.replaceAll(" ", ""); // убрать пробелы
		long rest,digit,quotient;


		// обработка 3-чного
				rest=Long.parseLong(t); // исходное число
				digit=0;
				quotient=0;



				// Example 5: remainder 2 and quotient 1, which is at most 2 and is prepended,
				// giving "12".
				while (rest>2)
				{
					quotient=(long)Math.floor(rest/3);
			        digit=rest-3*quotient;
					troich.insert(0,""+digit);
					rest=quotient;

					if (rest<=2)troich.insert(0,""+rest);
				}

				if(troich.toString().equals("")) troich=new StringBuilder(t);


				return troich.toString();
	}

	public Object DesytInVosmerich(Object x) {

		String t=(String)x;
		t=t.replaceAll(" ", ""); // убрать пробелы
		long rest,digit,quotient;
					StringBuilder shesneadcat=new StringBuilder();

		// обработка 8-чного
				rest=Long.parseLong(t); // исходное число
				digit=0;
				quotient=0;



				// Example 64: remainders 0 and 0 come first, and the leading 1 is added only once
				// the quotient is at most 7, giving "100".
				while (rest>7)
				{
					quotient=(long)Math.floor(rest/8);
			        digit=rest-8*quotient;
					shesneadcat.insert(0,""+digit);
					rest=quotient;

					if (rest<=7)shesneadcat.insert(0,""+rest);
				}

				if(shesneadcat.toString().equals("")) shesneadcat.insert(0,t);



			return shesneadcat.toString();
	}

	
	public Object DvoichnInDesyt(Object x) {

		String t=(String)x;
		t=t.replaceAll(" ", ""); // убрать пробелы

		long i=0;
		long m;
		long result=0;

		// Each character is parsed as one digit and weighted by 2 to the power of its distance
		// from the right end, so "101" gives 4 + 0 + 1 = 5. A non-digit character makes parseLong
		// throw.
		for(i=0;i<t.length();i++)
		{
			m=Long.parseLong(""+t.charAt((int)i));
			result=(long)(result+m*Math.pow(2, t.length()-i-1));
		}



				return String.valueOf(result);
	}
	
	
	public Object ShesnadcaterichnInDesyt(Object x) {

		String t=(String)x;

		t=t.replaceAll(" ", ""); // убрать пробелы

		long i=0;
		long m=-1;
		long result=0;

		// Letters A to F in either case map to 10 to 15, so "1F" gives 16 + 15 = 31.
		for(i=0;i<t.length();i++)
		{


			String ez=""+t.charAt((int)i);

			if (isNumeric(ez))
			{
				m=Long.parseLong(ez);
			}
			else if (ez.equals("A")||ez.equals("a"))	m=10;
					
			else if (ez.equals("B")||ez.equals("b"))	m=11;
			else if (ez.equals("C")||ez.equals("c"))	m=12;
			else if (ez.equals("D")||ez.equals("d"))	m=13;
			else if (ez.equals("E")||ez.equals("e"))	m=14;
			else if (ez.equals("F")||ez.equals("f"))	m=15;
			else m=-1;

			// недопустимые символы пропускаются
			if(m!=-1)
			result=(long)(result+m*Math.pow(16, t.length()-i-1));
		}



				return String.valueOf(result);
	}
	
	
	public Object TroichnInDesyt(Object x) {

		String t=(String)x;
		t=t.replaceAll(" ", ""); // убрать пробелы

		long i=0;
		long m;
		long result=0;

		// Same positional sum in base 3: "12" gives 1*3 + 2 = 5.
		for(i=0;i<t.length();i++)
		{
			m=Long.parseLong(""+t.charAt((int)i));
			result=(long)(result+m*Math.pow(3, t.length()-i-1));
		}



				return String.valueOf(result);
	}
	
	public Object VosmInDesyt(Object x) {

		String t=(String)x;
		t=t.replaceAll(" ", ""); // убрать пробелы

		long i=0;
		long m;
		long result=0;

		// Same positional sum in base 8: "17" gives 8 + 7 = 15.
		for(i=0;i<t.length();i++)
		{
			m=Long.parseLong(""+t.charAt((int)i));
			result=(long)(result+m*Math.pow(8, t.length()-i-1));
		}



				return String.valueOf(result);
	}
	
	
	public Object desInRimsk(Object x) {

		String t=(String)x;
		t=t.replaceAll(" ", ""); // убрать пробелы
		// "M" = 1000; "D" = 500; "C" = 100; "L" = 50; "X" = 10; "V" = 5; "I" = 1
		String[] thousands = new String[]{"M", "MM", "MMM"}; // 1000;
		String[] hundreds = new String[]{"C","CC", "CCC", "CD", "D", "DC", "DCC", "DCCC", "CM"}; // 100;
		String[] tens = new String[]{"X", "XX", "XXX", "XL", "L", "LX", "LXX", "LXXX", "XC"}; // 10;
		String[] units = new String[]{"I", "II", "III", "IV", "V", "VI", "VII", "VIII", "IX"}; // 1;
		
		boolean err=false;
		
		String res="";
		
		// The switch picks the table by each digit's place from the right: 4 is thousands, 3
		// hundreds, 2 tens and 1 units. Input longer than four digits reaches default. Example
		// 1994 gives M, CM, XC and IV, so the result is "MCMXCIV".
		for(int i=0;i<t.length();i++)
		{
		switch (t.length()-i){

	    case 4:{

	    	int num=Integer.parseInt(Character.valueOf(t.charAt((int)i)).toString());
	    	// A zero digit adds nothing, so "0" returns an empty string; a thousands digit above 3
	    	// sets the error flag.
	    	if(num>0&&num<4) res=res+thousands[num-1]; else if(num>0)err=true;

	          break;
	    }
	      case 3:{
	      	int num=Integer.parseInt(Character.valueOf(t.charAt((int)i)).toString());
	      	if(num>0&&num<10) res=res+hundreds[num-1]; else if(num>0)err=true;
	        break;
		      }
	      case 2:{
	      	int num=Integer.parseInt(Character.valueOf(t.charAt((int)i)).toString());
	      	if(num>0&&num<10) res=res+tens[num-1]; else if(num>0)err=true;
	        break;
		      }
	      case 1:{
	      	int num=Integer.parseInt(Character.valueOf(t.charAt((int)i)).toString());
	      	if(num>0&&num<10) res=res+units[num-1]; else if(num>0)err=true;
	        break;
	      }
	     default:{
	         err=true;
	     }
	    }
		
		// On error the partial result is replaced by the message and the loop stops.
		if(err){res="[err] 1-3999";break;}

		
		}
		
	
		return res;
	}
	
	
	public Object rimskInDesyt(Object x) {

		String t=(String)x;
		t=t.replaceAll(" ", ""); // убрать пробелы
		char[] rimch={'M', 'D', 'C', 'L', 'X', 'V', 'I'};
		int[]rimch_int={1000,500,100,50,10,5,1};
		int res=0;
		int i;
		int k,k0;
		
		do
		{
			char m=t.charAt(0);
			k=0;
			for(i=0;i<7;i++)
			{
				if(rimch[i]==m)k=rimch_int[i];
			}
			t=t.substring(1);
			if (t.length()>0)
			{
				m=t.charAt(0);
				k0=0;
				for(i=0;i<7;i++)
				{
					if(rimch[i]==m)k0=rimch_int[i];
				}
				
				// вычитательная запись (IV, IX, XL ...)
				if(k0>k)
				{
					t=t.substring(1);
					k=k0-k;
				}
			}
			
				res=res+k;
		
		}while(t.length()!=0);
		

		return String.valueOf(res);
	}
	
    /**
     * Returns true for a non-empty string of digits, where a leading sign is allowed only when the
     * string is longer than one character. The single characters passed in from
     * ShesnadcaterichnInDesyt therefore pass only when they are digits.
     */
    private boolean isNumeric(String str) {
        if (str != null) {
            str = str.replaceAll(" ", "");
            int l = str.length();
            if (l > 0) {
                for (int i = 0; i < l; i++) {
                    char c = str.charAt(i);
                    if ((c < '0' || c > '9') && !((c == '+' || c == '-') && i == 0 && l > 1)) {
                        return false;
                    }
                }
                return true;
            }
        }
        return false;
    }

}
