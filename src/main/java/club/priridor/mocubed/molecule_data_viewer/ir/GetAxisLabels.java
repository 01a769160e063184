package club.priridor.mocubed.molecule_data_viewer.ir;

import java.text.DecimalFormat;
import java.util.Vector;

/**
 * Builds axis tick labels as strings. Candidates are made in one fixed scientific-notation form,
 * thinned to at most the requested count, then shown as plain numbers where their size allows.
 */
public class GetAxisLabels {

    public GetAxisLabels() {}

    /**
     * Obtains labels for axis, ensures they are not overlapping, and formats them into a
     * vector that is readable by the calling function.
     * @param valueMin The minimum data value plotted on the axis.
     * @param valueMax The maximum data value plotted on the axis.
     * @param desiredSigDigits The maximum number of labels; its order of magnitude also sets the label precision.
     * @return labelVec a vector containing the required labels
     */
    public Vector<String> perform(double valueMin, double valueMax, int desiredSigDigits) {
        // initialize local variables used to generate labels
        int orderOfMagnitude = getOrderOfMagnitude(desiredSigDigits);
        // For 15 labels getOrderOfMagnitude gives 1, so labels are spaced at one hundredth of the
        // range's leading decade; for 5 it gives 0.
        int primaryDigitsToRound = orderOfMagnitude;
        int iterationsForThinning = 0;
        int[] labelThinNumerator = {1, 2, 5};
        // Starting at index 1 makes the first digit position try 2 and then 5; every later
        // position tries 1, 2 and then 5.
        int numeratorIndex = 1;
        Vector<String> allLabels = getLabels(valueMin, valueMax, primaryDigitsToRound);
        // labelVec starts as the very vector allLabels, so when no thinning is needed the cleanup
        // below rewrites the generated labels in place.
        Vector<String> labelVec = allLabels;
        // Thin the labels until no more than desiredSigDigits of them remain;
        // each attempt culls the full set of labels
        while ( (labelVec.size() > desiredSigDigits) ) {
            // Every label has the same number of digits after the point, so a position counted
            // from the right is the same digit in all of them, and the first label can stand for
            // the rest.
            String sigComponent = getSignificand(allLabels.get(0)); // Inspect the digit at the current thinning position
            if ( (sigComponent.substring((sigComponent.length()-iterationsForThinning-1),(sigComponent.length()-iterationsForThinning)).compareTo(".") != 0) ) { // Only thin at a digit position, not at the decimal point
                // For 0 to 0.8 with 15 labels: about 81 labels "0.0E-1".."8.0E-1". Even last
                // digits leave about 41 and multiples of 5 about 17. The point is then skipped,
                // and keeping whole significands leaves 9.
                labelVec = cull(allLabels, labelThinNumerator[numeratorIndex++], iterationsForThinning);
                if ( numeratorIndex == 3 ) {
                    numeratorIndex = 0; iterationsForThinning++;
                }
            }
            else {
                iterationsForThinning++; numeratorIndex = 0;
            }
        }
        // Code section that cleans up labels
        // Labels of moderate magnitude are converted back from scientific notation to plain numbers
        String digitString = "0.000";
        // With primaryDigitsToRound 0 or 1 the pattern is "0.000#", so 0.5 becomes "0.500". Each
        // higher value adds one more required decimal.
        for (int digit=0; digit < primaryDigitsToRound-1; digit++) {
            digitString += "0";
        }
        digitString += "#";
        DecimalFormat doubleFormat = new DecimalFormat(digitString);
        for (int i=0; i < labelVec.size(); i++) {
            String label = labelVec.get(i);
            double number;
            try {
                number = Double.parseDouble(label);
                // Zero and magnitudes between 0.0001 and 10000 become plain numbers; whole values
                // drop their decimals ("8.0E0" becomes "8"). Any other magnitude keeps its E form.
                if ( (number == 0) || (Math.abs(number) > 0.0001 && Math.abs(number) < 10000) ) {
                    if ( (int) number == number){
                        labelVec.setElementAt(Integer.toString( (int) number), i);
                    }
                    else {
                        labelVec.setElementAt(doubleFormat.format(number), i);
                    }
                }
            } catch (Exception badParse) {
                // A label that cannot be parsed is shown as "0".
                labelVec.setElementAt("0", i);
            }
        }
        return labelVec;
    } // end of perform()

    /**
     * Method that, for a given max and min value, picks decent label positions that look readable
     * @param valueMin The minimum data value plotted on the axis.
     * @param valueMax The maximum data value plotted on the axis.
     * @param desiredSigDigits The desired number of significant digits to be used for the numeric labels.
     * @return labelVec the vector containing the labels at this level of detail
     */
    private Vector<String> getLabels(double valueMin, double valueMax, int desiredSigDigits) {
        // Initialize local variables, obtain resolution desired for labels
        double range = valueMax - valueMin;
        Vector<String> labelVec = new Vector<String>();
        int firstDigitPosition = getOrderOfMagnitude(range);
        // The spacing is 10^(leading decade of range minus precision): a range of 0.8 with
        // precision 1 gives 10^(-1-1) = 0.01.
        double placementIndex = firstDigitPosition-desiredSigDigits;
        double labelIncrement = Math.pow(10, placementIndex);
        // Round the starting label to the label resolution
        double labelValue = Math.pow(10, placementIndex);
        // The first label is valueMin rounded to the nearest multiple of the spacing, so it can
        // sit up to half a step below valueMin.
        labelValue = Math.round(valueMin/labelValue)*labelValue;
        // Now, use assigned component values to iteratively loop a new label,
        // adding labels to labelVec until the full range is covered
        while (labelValue <= valueMax) {
            // All labels carry the range's exponent rather than their own, so cull can compare
            // their significands digit by digit.
            labelVec.add(toDesiredScientificNotation(labelValue, (double) firstDigitPosition, desiredSigDigits));
            labelValue += labelIncrement;
        }
        return labelVec;
    } // end of getLabels()

    /**
     * Obtains rid of every label that isn't able to be multiples of 1, 2, or 5 at the
     * indicated decade position. Will also remove labels with digits beyond the desired
     * precision.
     * @param labels The labels to be culled
     * @param labelThinNumerator The numerator to evenly divide the decade position by to
     *        determine culling
     * @param iterationsForThinning The decade position to check divisibility of
     * @return cullVec the vector containing the labels that weren't culled.
     */
    private Vector<String> cull(Vector<String> labels, int labelThinNumerator, int iterationsForThinning) {
        Vector<String> cullVec = new Vector<String>();
        for (int k=0; k < labels.size(); k++) {
            String label = labels.get(k);
            String sigComponent = getSignificand(label);
            // The position counts iterationsForThinning characters in from the right end of the
            // significand.
            int index = (sigComponent.length() - iterationsForThinning);
            int sigDigit = Integer.parseInt(sigComponent.substring(index-1, index));
            // A label survives only if this digit divides by the numerator and every later
            // character is '0' or '.'. With numerator 5 at the last position, "1.5" and "2.0" stay
            // and "1.4" goes.
            if ( (sigDigit % labelThinNumerator) == 0) {
                while (index < sigComponent.length()) {
                    String brokenSigDigit = sigComponent.substring(index, (index+1));
                    if ( (brokenSigDigit.compareTo("0") == 0) || (brokenSigDigit.compareTo(".") == 0) ) {
                        index++;
                    }
                    else {
                        break;
                    }
                }
                if (index == sigComponent.length()) {
                    cullVec.add(label);
                }
            }
        }
        return cullVec;
    } // end of cull()


    /**
     * Obtains the significand portion of an input string assumed to represent a scientific notation number
     * @param inputLabel a label in the form significand + "E" + exponent
     * @return the part of the label before the "E"
     */
    public String getSignificand(String inputLabel) {
        // The label must contain an "E"; every label made by toDesiredScientificNotation does.
        int splitIndex = inputLabel.indexOf("E");
        return inputLabel.substring(0,splitIndex);
    }

    /**
     * Obtains the order of magnitude of an input range, based on scientific notation.
     * @param inputRange The range of datapoints being plotted.
     * @return the order of magnitude of the input as an integer
     */
    public int getOrderOfMagnitude(double inputRange) {
        double mag = Math.abs(inputRange);
        // Use a logarithm, rounded to two decimals, to find the order of magnitude
        double logValue = (Math.log10(mag));
        // Rounding the log to two decimals makes values just under a power of ten count as the
        // next decade: 9.999 gives 1. Integer division truncates toward zero, so 0.8 (log -0.10)
        // gives 0 here and -1 after the step below, while 15 gives 1.
        int inclRound = (int) Math.round(logValue*100);
        // For a zero input the log is -Infinity and the cast to int ends at 0, so the result is
        // -1.
        int foundOrderOfMagnitude = inclRound/100;
        // Values below 1 are lowered by one order of magnitude
        if (mag < 0b01)
            foundOrderOfMagnitude -= 0b01;
        return foundOrderOfMagnitude;
    }

    /**
     * Formats a number into scientific notation and truncates it to the desired number of significant
     * digits provided.
     * @param inputValue The value whose format is to be adjusted
     * @param localOrderOfMagnitude The order of magnitude of the range being rendered
     * @param desiredSigDigs The precision of significant digits desired in the output.
     * @return formattedLabel - a label, formatted in desired scientific notation with adequate precision
     */
    public String toDesiredScientificNotation(double inputValue, double localOrderOfMagnitude, int desiredSigDigs) {
        // scale the input by the order of magnitude
        double scaledInput = inputValue / Math.pow(10, localOrderOfMagnitude);
        String exponent = Integer.toString((int) localOrderOfMagnitude);
        // Build a good double representation of the input
        double sigDigitMultiplier = Math.pow(10, desiredSigDigs);
        // All rounding happens here; the substring below only cuts off padding.
        double scaledInputSkipToBigNum = Math.round(scaledInput*sigDigitMultiplier);
        String numString = Double.toString(scaledInputSkipToBigNum / sigDigitMultiplier);
        // correct for potential issues with negative numbers
        boolean wasNegative = false;
        if (numString.startsWith("-")) {
            numString = numString.substring(1); wasNegative = true;
        }
        // cover cases where there isn't a decimal point, and ensure length is 15+
        if ( numString.indexOf(".") == -1) {
            // Either branch leaves at least twelve digits after the point, so desiredSigDigs up to
            // 12 stays inside the string.
            numString += ".000000000000";
        }
        else {
            numString +=    "000000000000";
        }
        // get relevant part of string
        int repIndex = numString.indexOf(".") + desiredSigDigs;
        // Keeps exactly desiredSigDigs digits after the point. Input 0.05 with exponent -1 and
        // precision 1 scales to 0.5 and becomes "0.5", so the label is "0.5E-1".
        numString = numString.substring(0, (repIndex+1) );
        // re-add negative sign, if present in original data
        if ( wasNegative )
            numString = "-" + numString;
        // Finish formatting label
        String formattedLabel; formattedLabel = numString + "E" + exponent;
        if (formattedLabel.indexOf("EE") > -1) {
            System.out.println("EE problem for "+ inputValue + " resulted in " + formattedLabel);
            toDesiredScientificNotation(0.000, localOrderOfMagnitude, desiredSigDigs);
        }
        return (numString + "E" + exponent);
    } // end of toDesiredScientificNotation()

    public static void main(String[] args) {
        // Sample run from 0 to 0.8 with at most 15 labels; the result is discarded.
        GetAxisLabels labelGetter = new GetAxisLabels();
        double testMin = 0.0, testMax = 0.8;
        int testSigDigs = 15;
        labelGetter.perform(testMin, testMax, testSigDigs);
    } // end of main()
}
