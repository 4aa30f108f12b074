/*
 * Turns a non-negative int into uppercase Spanish words, and a currency amount into a peso line
 * with the cents written as a fraction. convert splits the number into digit groups from the
 * lowest up: units and tens, the hundreds digit, two thousands digits, the hundred-thousands digit
 * and two millions digits. The words for each group go through show, which prepends them to the
 * shared string field, so the output reads from highest to lowest. pass spells any value from 0 to
 * 99 and is reused for the units, thousands and millions groups. group and string are instance
 * fields reset at the start of convert, so one instance must not run two conversions at once.
 */
package beltavel.apps.tips;

public class CurrencytoWords {
    /**
     * The digit group convert is working on; it is reset to 1 on each call and advanced once per
     * loop pass.
     */
    int group;
    /**
     * The text built so far; show puts new words in front of it.
     */
    String string;
    /**
     * st1[0] is empty, so a zero units digit adds no word.
     */
    String st1[] = {"", "UN", "DOS", "TRES", "CUATRO", "CINCO", "SEIS", "SIETE", "OCHO", "NUEVE"};
    String st2[] = {"CIEN", "MIL", "CIENTOSMIL", "MILLON"};
    String st3[] = {"DIEZ", "ONCE", "DOCE", "TRECE", "CATORCE", "QUINCE", "DIECISEIS", "DIECISIETE", "DIECIOCHO", "DIECINUEVE"};
    /**
     * Indexed by the tens digit minus 2, so 20 maps to index 0 and 90 to index 7.
     */
    String st4[] = {"VEINTE", "TREINTA", "CUARENTA", "CINCUENTA", "SESENTA", "SETENTA", "OCHENTA", "NOVENTA"};

    public String convert(int number) {
        group = 1;
        int copyn,word;
        copyn=number;
        // The two-digit thousands group, read before number is divided; group 4 uses it to decide
        // whether it must write MIL itself. For 205000, miles is 205 % 100 = 5.
        int miles=(number/1000)%100;
        string = "";
        if (number != 0) {
            while (number != 0) {
                switch (group) {
                    // Trace for 1234: group 1 writes TREINTA Y CUATRO from 34, group 2 prepends
                    // DOSCIENTOS from 2, and group 3 prepends UN MIL from 1, giving UN MIL
                    // DOSCIENTOS TREINTA Y CUATRO.
                    case 1:
                        word = number % 100;
                        pass(word);
                        number /= 100;
                        break;
                    case 2:
                        word = number % 10;
                        if (word != 0) {
                            show(" ");
                            switch (word) {
                                case 1:
                            	// Compares the hundreds group, so 100, 1100 and 2100 drop the "TO";
                            	// 101 gives "CIENTO UN".
                            	if(copyn%1000==100) { // exactamente 100 se escribe "CIEN"
                            		show(st2[0]);
                            	} else {
                                    show(st2[0] + "TO");
                            	}
                                    break;
                                case 2:
                                case 3:
                                case 4:
                                case 6:
                                case 8:
                                    // For these digits the digit word is prepended afterwards, so
                                    // 3 builds CIENTOS and then TRES, reading TRESCIENTOS.
                                    show(st2[0] + "TOS");
                                    break;
                                case 5:
                                    show("QUINIENTOS");
                                    break;
                                case 7:
                                    show("SETECIENTOS");
                                    break;
                                case 9:
                                    show("NOVECIENTOS");
                                    break;
                            }
                            // Skips the digit prefix for 1 and for the irregular 500, 700 and 900
                            // forms; the prefix joins the word with no space between.
                            if (word > 1 && word != 5 && word != 7 && word != 9) {
                                pass(word);
                            } else {
                                show(" ");
                            }
                        }
                        // Only one digit is consumed because the next group starts at the
                        // thousands.
                        number /= 10;
                        break;
                    case 3:
                        word = number % 100;
                        if (word != 0) {
                            // Because show prepends, the pieces are pushed in reverse: the group's
                            // words end up first, then MIL, then the lower groups, so 5000 starts
                            // with CINCO MIL.
                            show(" ");
                            show(st2[1]);
                            show(" ");
                            pass(word);
                        }
                        number /= 100;
                        break;
                    case 4:
                        // One digit: the hundreds of the thousands.
                        word = number % 10;
                        if (word != 0) {
                            show(" ");
                            switch (word) {
                                case 1:
                                    // The "MIL" is added here only when the thousands group is
                                    // zero; otherwise that group has already written it.
                                    if (miles==0)
                                    	show("CIEN MIL");
                                    else
                                    	show("CIENTO");
                                    break;
                                case 2:
                                    if (miles==0)
                                    	show("DOSCIENTOS MIL");
                                    else
                                    show("DOSCIENTOS");
                                    break;
                                case 3:
                                	if (miles==0)
                                		show("TRESCIENTOS MIL");
                                	else
                                		show("TRESCIENTOS");
                                    break;
                                case 4:
                                	if (miles==0)
                                		show("CUATROCIENTOS MIL");
                                	else
                                    show("CUATROCIENTOS");
                                    break;
                                case 5:
                                	if (miles==0)
                                		show("QUINIENTOS MIL");
                                	else
                                	show("QUINIENTOS");
                                    break;
                                case 6:
                                	if (miles==0)
                                		show("SEISCIENTOS MIL");
                                	else
                                	show("SEISCIENTOS");
                                    break;
                                case 7:
                                	if (miles==0)
                                		show("SETECIENTOS MIL");
                                	else
                                	show("SETECIENTOS");
                                    break;
                                case 8:
                                	if (miles==0)
                                		show("OCHOCIENTOS MIL");
                                	else
                                	show("OCHOCIENTOS");
                                    break;
                                case 9:
                                	if (miles==0)
                                		show("NOVECIENTOS MIL");
                                	else
                                		show("NOVECIENTOS");
                                    break;
                            }
                            show(" ");
                        }
                        number /= 10;
                        break;
                    case 5:
                        word = number % 100;
                        if (word != 0) {
                            show(" ");
                            // MILLON for a group of exactly 1, MILLONES otherwise; the group holds
                            // two digits, so 12000000 gives DOCE MILLONES.
                            show(word==1 ? st2[3] : st2[3]+"ES");
                            show(" ");
                            pass(word);
                        }
                        number /= 100;
                        break;
                    default:
                        // Nothing is written beyond the millions.
                        number = 0;
                        break;
                }
                group++;
            }
        } else {
            string = "CERO";
        }
        return string;
    }

    public void pass(int number) {
        int word,q;
        // Expects 0 to 99; any other value indexes outside the word arrays.
        if (number < 10) {
            show(st1[number]);
        }
        if (number > 9 && number < 20) {
            show(st3[number - 10]);
        }
        if (number > 19) {
            word = number % 10;
            if (word == 0) {
                q = number / 10;
                show(st4[q - 2]);
            } else {
                q = number / 10;
                show(st1[word]);
                // Because show prepends, 34 is built as CUATRO, then Y, then TREINTA, and reads
                // TREINTA Y CUATRO; 21 to 29 instead prepend VEINTI with no space, so 25 gives
                // VEINTICINCO.
                if (number > 29) {
                    show(" Y ");
                    show(st4[q - 2]);
                } else {
                    show("VEINTI");
                }
            }
        }
    }

    // prepends stg to the text built so far
    public void show(String stg) {
        String aux;
        aux = string;
        string = stg;
        string = string + aux;
    }

    public String currtowords(Double myd) {
        String myd2;
        int myi;
        String[] mywords;
        String amountwords;
        String Curr2Words = "";
        
        // %.2f rounds to two decimals with the default locale's decimal mark; replacing the comma
        // lets the split on the period work where that mark is a comma.
        myd2 = String.format("%.2f", myd);
        myd2 = myd2.replace(',','.');
        // The minus sign is cut off before parsing, so convert only ever sees a non-negative
        // value; MENOS is added back after the words are built.
        if (myd < 0) {
        	myd2 =myd2.substring(1,myd2.length());
        }
        mywords=myd2.split("\\.");
        // parseInt throws NumberFormatException when the whole part exceeds the int range.
        myi = Integer.parseInt(mywords[0]);
        
        // Only a whole part of 1 uses the singular, so 0 gives CERO PESOS.
        if (myi == 1 || myi == -1) {
            Curr2Words = " PESO";
        } else {
            Curr2Words = " PESOS";
        }

        amountwords = convert(myi) + Curr2Words;
        if (myd < 0) {
            amountwords = "MENOS " + amountwords;
        }

        mywords=myd2.split("\\.");
        // The two decimals stay as digits over 100, so 1234.5 ends in PESOS 50/100 M.N.
        amountwords = amountwords + " " + mywords[1] + "/100 M.N.";

        return amountwords;
    }
}
