/*
 * Evaluates arithmetic text with + - * / ^ and parentheses. It splits the text into number words
 * and one-character symbols, then runs an operator-priority pass over two stacks: one holds
 * numbers and results, the other holds pending operators and open brackets. Each operator that is
 * applied pops two numbers and pushes its result back as a string, so the value stack holds only
 * strings. A failed evaluation returns 0 and sets the public error flag. Static helpers check
 * number text and split an expression into tokens without evaluating it.
 */
package com.lordeza.konverter.components;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

public class Calc3 {
    /**
     * True after the last calculate call failed, which tells a real result of 0 apart from the 0
     * returned on failure; it is reset at the start of every call.
     */
    public boolean error=false;
    public Calc3() {
    }
    public Double calculate(String s) {
        error=false;
        // Spaces are stripped first, so "1 2" reads as the single number 12.
        s = s.replaceAll(" ", "");
        if (s.length() > 0) {
            Stack<String> values = new Stack<>();
            Stack<String> charActions = new Stack<>();
            // Starts true so a leading sign is taken as part of the first number: "-3+1" gives the
            // words "-3", "+", "1".
            boolean old_is_char=true;
            boolean old_is_exp=false;
            String word_chars = "";
            for (int i = 0, l = s.length(); i < l; i++) {
                char item = s.charAt(i);

                boolean is_char = isSeparator(item);
                // a sign right after an operator or an exponent belongs to the number
                if (is_char&&(!old_is_char&&!old_is_exp||item!='-' &&item!='+')){
                    if (word_chars.length()>0) {
                        addStack(values, charActions, word_chars);
                        word_chars = "";
                    }
                    // The closing-bracket branch of addStack pops before checking for an empty
                    // stack, so a ')' with nothing pending is turned into an error here, e.g.
                    // ")1", instead of reaching Stack.pop on an empty stack.
                    if (item==')'&&charActions.isEmpty()) {
                        error=true;
                        return 0D;
                    }
                    addStack(values, charActions, String.valueOf(item));
                    // After ')' this is false, so a following '-' is read as subtraction; after an
                    // operator or '(' it is true, so a sign belongs to the next number.
                    old_is_char=isCharAction(item);
                } else {
                    // Records only whether the previous word character was an uppercase E, which
                    // lets a sign follow it inside a number such as "1E-3".
                    old_is_exp = item=='E';
                    word_chars = word_chars + String.valueOf(item);
                    old_is_char=false;
                }
            }
            // The last number has no separator after it, so it is pushed here.
            if (word_chars.length()>0) {
                addStack(values, charActions, word_chars);
            }
            // Leftover operators are applied from the top of the stack down. Example "2-3*4": '*'
            // sits above '-', so 3*4=12 is computed first, then 2-12=-10.
            while(!charActions.isEmpty()){
                values.push(charActions.pop());
                calcLast(values);
            }
            if(!values.isEmpty()){
                // Exactly one number must remain. "(2)(3)" leaves both 2 and 3 and fails, and so
                // does "5+", where the '+' never finds two operands.
                if(values.size()==1){
                    // An Infinity or NaN result, e.g. from "1/0" or "0/0", is rejected by isDouble
                    // and reported as an error.
                    if(isDouble(values.peek()))return Double.parseDouble(values.pop());
                }
            }
        }
        error=true;
        return 0D;
    }
    /**
     * Routes one token. Numbers go straight to the value stack and '(' waits on the operator
     * stack. ')' applies operators back to the matching '(' and drops it. An operator first
     * applies every stacked operator of equal or higher priority and is then pushed. A non-number
     * word is routed by its first character only, and one starting with none of these symbols is
     * dropped.
     */
    private static void addStack(Stack<String> values, Stack<String> charActions, String item) {
        if (item.length() > 0) {
            if (isDouble(item)) {
                values.push(item);
            }else{
                char item_ch = item.charAt(0);

                if (item_ch == '(') {
                    charActions.push(String.valueOf(item_ch));
                }else
                if (item_ch == ')') {
                    while(true) {
                        String kv = charActions.pop();
                        if(kv.equals("(")) {
                            break;
                        }else{
                            values.push(kv);
                            calcLast(values);
                        }
                        // A ')' with no matching '(' stops here once the operator stack is empty,
                        // after applying the operators it popped.
                        if(charActions.isEmpty())break;
                    }
                }
                else{
                    if(isCharAction(item_ch)){
                        // Pushes at once when the new operator binds tighter than the top one; '('
                        // has priority 0, so any operator stacks above it. Equal priorities are
                        // applied first, which makes every operator left-associative: "2^3^2"
                        // gives (2^3)^2 = 64 and "8-2-1" gives 5.
                        if(!charActions.isEmpty()&&!isLessOrEqual(item_ch, charActions.peek().charAt(0))){
                            charActions.push(item);
                        }else{
                            while(!charActions.isEmpty()){
                                if(isLessOrEqual(item_ch, charActions.peek().charAt(0))){
                                    values.push(charActions.pop());
                                    calcLast(values);
                                }else{
                                    break;
                                }
                            }
                            charActions.push(item);
                        }
                    }
                }
            }
        }
    }
    /**
     * Applies the operator on top of the value stack to the two numbers below it, with the left
     * operand deepest. With fewer than three entries it does nothing and leaves the operator in
     * place. If either operand is not a number, the three popped entries are not pushed back.
     */
    private static void calcLast(Stack<String> values) {

        if (values.size() >= 3) {
            String ch = values.pop();
            String b = values.pop();
            String a = values.pop();
            if (ch.length() > 0 && isDouble(b) && isDouble(a)) {
                Double db = Double.parseDouble(b);
                Double da = Double.parseDouble(a);
                if (isCharAction(ch.charAt(0))) {
                    // An operator with no case below, such as '(' from an unclosed bracket in
                    // "1+(2", yields 0.
                    Double r = 0D;
                    switch (ch) {
                        case "^":{
                            r = Math.pow(da, db);
                            break;
                        }
                        case "+":{
                            r = da + db;
                            break;
                        }
                        case "-":{
                            r = da - db;
                            break;
                        }
                        case "*":{
                            r = da * db;
                            break;
                        }
                        case "/":{
                            r = da / db;
                            break;
                        }
                    }
                    // Results return as text through String.valueOf; for example 1e10 becomes
                    // "1.0E10", which isDouble accepts because it allows E and a sign after it.
                    values.push(String.valueOf(r));
                }
            }
        }
    }
    /**
     * Priorities are ^ 9, * and / 8, + and - 7, ( 0 and ) 1; the result is false if either
     * character is unknown. Example: isLessOrEqual('+', '*') is 7 <= 8, so true.
     */
    private static boolean isLessOrEqual(char c1, char c2){
        Map<Character,Integer> map = new HashMap<Character, Integer>();
        map.put('^', 9);

        map.put('/', 8);
        map.put('*', 8);

        map.put('+', 7);
        map.put('-', 7);

        map.put('(', 0);
        map.put(')', 1);
        Integer l1=map.get(c1);
        Integer l2=map.get(c2);
        if(l1!=null&&l2!=null)return l1<=l2; else return false;
    }
    /**
     * Characters that end a number word; unlike isCharAction, this set includes ')'.
     */
    private static boolean isSeparator(char c){
        char[] chars = new char[]{'+', '-', '/', '*', '^', '(',')'};
        for (char el:chars){
            if(c==el)return true;
        }
        return false;
    }
    /**
     * Operators plus '('; after any of these a sign is read as part of the next number.
     */
    private static boolean isCharAction(char c){
        char[] chars = new char[]{'+', '-', '/', '*', '^', '('};
        for (char el:chars){
            if(c==el)return true;
        }
        return false;
    }
    /**
     * Accepts an optional leading sign, at least one digit, an optional decimal point, and an
     * optional e or E exponent that may carry its own sign and needs at least one digit. Spaces
     * are removed first, and null or empty text gives false. "-3.5", "5." and "1.5E-3" pass; ".5",
     * "1.E3", "-" and "1E" fail.
     */
    public static boolean isDouble(String value) {
        boolean result = false;
        boolean firstNumb = false;
        boolean firstNumbDot = false;
        boolean firstNumbExp = false;
        boolean firstNumbDot2 = false;
        boolean firstNumbExp2 = false;
        int posExp = 0;
        if (value != null) {
            String v2 = value.replaceAll(" ", "");
            int l = v2.length();
            if (l != 0) {
                result = true;
                for (int i = 0; i < l; i++) {
                    char c = v2.charAt(i);
                    if (c >= '0' && c <= '9') {
                        if (firstNumbExp) firstNumbExp2 = true; else
                        if(firstNumbDot) firstNumbDot2 = true; else
                            firstNumb=true;
                    }else
                    if (c == '.') {
                        if (!firstNumb||firstNumbDot||firstNumbExp) {
                            result = false;
                            break;
                        }
                        firstNumbDot = true;
                    } else
                    if (c == 'e'||c == 'E') {
                        if (firstNumbExp||!firstNumb||firstNumbDot&&!firstNumbDot2) {
                            result = false;
                            break;
                        }
                        firstNumbExp = true;
                        posExp=i;
                    } else
                    if (c == '+' || c == '-') {
                        // a sign is allowed only at the start or right after the exponent
                        if(i==0) {
                            // A lone sign is not a number.
                            if(l<=1) {
                                result=false;
                                break;
                            }
                        }else if(!firstNumbExp||i-1!=posExp) {
                            result = false;
                            break;
                        }
                    }else{
                        result = false;
                        break;
                    }
                }
            }
            // An exponent with no digit after it, as in "2E" or "2E+", fails here.
            if (firstNumbExp){
                if(!firstNumbExp2)result=false;
            }
        }
        return result;
    }

    /**
     * Accepts digits with at most one leading sign and no point or exponent; a lone sign, empty
     * text or null gives false. "-42" passes and "4-2" fails.
     */
    public static boolean isInt(String value) {
        boolean result = false;
        if (value != null) {
            String v2 = value.replaceAll(" ", "");
            int l = v2.length();
            if (l > 0) {
                result = true;
                for (int i = 0; i < l; i++) {
                    char c = v2.charAt(i);
                    if (c >= '0' && c <= '9') result = true; else
                    if (c == '+' || c == '-') {
                        if(i==0) {
                            if(l==1) {
                                result=false;
                                break;
                            }
                        } else {
                            result = false;
                            break;
                        }
                    }else{
                        result = false;
                        break;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Splits text with the same sign rule as calculate but keeps spaces and evaluates nothing.
     * Example: "-2*(3-1)" gives "-2", "*", "(", "3", "-", "1", ")".
     */
    public static String[] parseString(String s){
        ArrayList list = new ArrayList();
        boolean old_is_char_sub=true;
        boolean old_is_exp=false;
        StringBuilder value = new StringBuilder();
        for (int i=0,l=s.toCharArray().length;i<l;i++){
            char item = s.toCharArray()[i];
            boolean is_char_sub = isSeparator(item);
            if (is_char_sub&&(!old_is_char_sub&&!old_is_exp||item!='-' &&item!='+')){
                if (value.length()>0) {
                    list.add(value.toString());
                    value = new StringBuilder();
                }
                list.add(String.valueOf(item));
                old_is_char_sub=isCharAction(item);
            }else{
                old_is_exp=item=='E';
                value.append(String.valueOf(item));
                old_is_char_sub=false;
            }
        }
        if (value.length()>0) list.add(value.toString());
        return (String[]) list.toArray(new String[0]);
    }
}
