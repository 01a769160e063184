/*
 * Builds axis tick labels for a range: getLabels steps from min to max and writes each value in
 * scientific notation using the range's order of magnitude, perform thins the list with cull until
 * it fits the wanted count, then rewrites moderate values as plain numbers.
 */
package club.priridor.mocubed.molecule_data_viewer.molecular_orbital;

import java.text.DecimalFormat;
import java.util.Vector;

/** This class takes the minimum and maximum values of an axis and a desired number of labels and returns a vector of strings that represent
 *  the output axis labels.  This is used for example to ensure that scales are formatted appropriately when values vary from .000001 to 1000.
 *
 */
public class GetAxisLabels {
    public Vector<String> perform(double min, double max, int desiredNumberOfScaleLabels){
        // 15 labels give 1, so each label keeps one digit after the point; 100 labels give 2.
        int desiredOrderOfMagnitude=getOrderOfMagnitude(desiredNumberOfScaleLabels);

        Vector<String> scientificNotationScale=getLabels(min,max,desiredOrderOfMagnitude);
        // parOfThree starts at index 1 of mult, so rounds keep labels whose current digit is a
        // multiple of 2, then 5, then move one digit left with modulus 1, giving steps of 2, 5,
        // 10, 20, 50 in last-digit units.
        int parOfThree=1;
        int[] mult={1,2,5};
        int decimalsRemoved=0;
        Vector<String> outScientificNotationScale=scientificNotationScale;
        while(outScientificNotationScale.size()>desiredNumberOfScaleLabels){
            // Each round culls the original scale, not the last result, and a decimal point at the
            // tested position is skipped with the modulus restarting at 1.
            String tmpSig=getSignificand(scientificNotationScale.get(0));
            int decimalPoint=tmpSig.length()-decimalsRemoved;
            String testString=tmpSig.substring(decimalPoint-1,decimalPoint);
            if(testString.compareTo(".")!=0){
                outScientificNotationScale=cull(scientificNotationScale,mult[parOfThree],decimalsRemoved);
                if(++parOfThree==3){
                    parOfThree=0;
                    decimalsRemoved++;
                }
            }
            else{
                decimalsRemoved++;
                parOfThree=0;
            }
        }
        //Now convert the scale to decimal representation depending on size
        String decimalFormat="0.000";
        for(int i=0;i<desiredOrderOfMagnitude-1;i++)
            decimalFormat+="0";
        decimalFormat+="#";
        DecimalFormat df=new DecimalFormat(decimalFormat);
        for(int i=0;i<outScientificNotationScale.size();i++){
            String valString=outScientificNotationScale.get(i);
            try{
                double d=Double.parseDouble(valString);
                // Only zero and magnitudes strictly between 0.0001 and 10000 are rewritten, the
                // rest keep scientific form; whole values such as 2.0 become 2.
                if(d==0||(Math.abs(d)>.0001&&Math.abs(d)<10000)){
                    int temp=(int)d;
                    if(temp==d)
                        outScientificNotationScale.setElementAt(Integer.toString(temp),i);
                    else
                        outScientificNotationScale.setElementAt(df.format(d),i);
                }
            }
            catch(Exception e){
                outScientificNotationScale.setElementAt("0",i);
            }
        }
        return outScientificNotationScale;
    }

    /**
     * Example min 0, max 0.8, wanted order 1: the range order is -1, the first step 0.01 gives
     * about 81 labels, and widening stops at step 0.07 with 12 labels from 0 to 0.77.
     */
    private Vector<String> getLabels(double min, double max, int desiredOrderOfMagnitude){
        int maxOrderOfMagnitude=getOrderOfMagnitude(max-min);
        double magn=maxOrderOfMagnitude-desiredOrderOfMagnitude;
        double mn=min,mx=max;
        double stepSize=Math.pow(10,magn);
        double decimalPrecision=Math.pow(10,magn);
        mn=Math.round(mn/decimalPrecision)*decimalPrecision;
        Vector<String> outScientificNotationScale=new Vector<String>();
        // widen the step until no more than 12 labels remain
        while(true){
            for(double i=mn;i<=mx;i+=stepSize){
                String val=toDesiredScientificNotation(i,maxOrderOfMagnitude,desiredOrderOfMagnitude);
                outScientificNotationScale.add(val);
            }
            if(outScientificNotationScale.size()<=12)
                return outScientificNotationScale;
            stepSize+=Math.pow(10,magn);
            outScientificNotationScale.clear();
        }
    }

    /**
     * Keeps a label when the digit before the last decimalsToRemove characters of its significand
     * divides by modulus and all characters after it are 0 or a point; with nothing removed and
     * modulus 2, 1.4 stays and 0.7 goes.
     */
    private Vector<String> cull(Vector<String> data, int modulus, int decimalsToRemove){
        Vector<String> outScientificNotationScale=new Vector<String>();
        for(int i=0;i<data.size();i++){
            String valString=data.get(i);
            String tempString=getSignificand(valString);
            int decimalPoint=tempString.length()-decimalsToRemove;
            String testString=tempString.substring(decimalPoint-1,decimalPoint);
            int dig=Integer.parseInt(testString);
            if((dig%modulus)==0){
                boolean flg=true;
                while(decimalPoint<tempString.length()&&flg==true){
                    testString=tempString.substring(decimalPoint,decimalPoint+1);
                    if(testString.compareTo("0")==0||testString.compareTo(".")==0)
                        decimalPoint++;
                    else
                        flg=false;
                }
                if(flg==true)
                    outScientificNotationScale.add(valString);
            }
        }
        return outScientificNotationScale;
    }

    /**
     * The input must contain an E, or substring throws.
     */
    public String getSignificand(String valString){
        valString=valString.substring(0,valString.indexOf("E"));
        return valString;
    }

    /**
     * log10 is rounded to two decimals and then truncated toward zero, and values below 1 drop one
     * more: 15 gives 1, 999.9 gives 3, 0.8 gives -1.
     */
    public int getOrderOfMagnitude(double d){
        d=Math.abs(d);
        int orderOfMagnitude=(int)(Math.round(Math.log10(d)*100))/100;
        if(d<1)
            orderOfMagnitude--;
        return orderOfMagnitude;
    }

    /**
     * Scales by 10 to the range order, rounds and then cuts to desiredOrderOfMagnitude decimals
     * after zero padding, and keeps the sign: 0.07 with orders -1 and 1 gives 0.7E-1.
     */
    public String toDesiredScientificNotation(double number, double maxOrderOfMagnitude, int desiredOrderOfMagnitude){
        double scaling=Math.pow(10,maxOrderOfMagnitude);
        String magnitudeString=Integer.toString((int)maxOrderOfMagnitude);
        double precision=Math.pow(10,desiredOrderOfMagnitude);
        double flt=Math.round((number/scaling)*precision)/precision;
        String fltString=Double.toString(flt);
        boolean isNeg=false;
        if(fltString.startsWith("-")){
            isNeg=true;
            fltString=fltString.substring(1);
        }
        if(fltString.indexOf(".")==-1)
            fltString+=".000000000000";
        else
            fltString+="000000000000";
        String sig=fltString.substring(0,fltString.indexOf(".")+desiredOrderOfMagnitude+1);
        if(isNeg)
            sig="-"+sig;
        String sciString=sig+"E"+magnitudeString;
        if(sciString.indexOf("EE")>-1){
            System.out.println("EE problem for "+number+" resulted in "+sciString);
            toDesiredScientificNotation(0,maxOrderOfMagnitude,desiredOrderOfMagnitude);
        }
        return sciString;
    }

    /**
     * Demo run whose result is discarded.
     */
    public static void main(String[] args){
        GetAxisLabels myfft=new GetAxisLabels();
        double min=0;
        double max=.8;
        int desiredNumberOfPresentationNodes=15;
        myfft.perform(min,max,desiredNumberOfPresentationNodes);
    }
}
