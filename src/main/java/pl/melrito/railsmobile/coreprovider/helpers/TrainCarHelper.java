package pl.melrito.railsmobile.coreprovider.helpers;

public class TrainCarHelper {

    /**
     * Check-digit test for a 12-digit number, with every non-digit stripped first. Other digit
     * counts return false. A null argument throws.
     */
    public static boolean isValidTrainCarNumber(String rollingStockNumberWithPrefix) {
        // Removes every single thing that is not a number
        String rollingStockNumber = rollingStockNumberWithPrefix.trim().replaceAll("[^0-9]", "");

        // Filling array with amount of digits in the number to divide it one by one
        final int[] rollingStockNumberTab = new int[rollingStockNumber.length()];
        for (int i = 0; i < rollingStockNumberTab.length; i++) {
            rollingStockNumberTab[i] = 0;
        }

        // RUN method if there are appropriate 12 digits inside string
        if (rollingStockNumber.length() == 12) {

                // Adding every digit of the rolling stock number to Sum value
                int sum = 0;
                for (int i = 0; i < (rollingStockNumber.length() - 1); i++) {
                    rollingStockNumberTab[i] = Integer.parseInt(rollingStockNumber.substring(i, i + 1));
                    // Digits at even indexes (0, 2, 4 …) are doubled, and the rest count once.
                    if (((i + 1) % 2) != 0) {
                        rollingStockNumberTab[i] *= 2;
                    }
                    // Two-digit products are replaced by their digit sum, e.g. 7·2 = 14 becomes 1
                    // + 4 = 5.
                    if (rollingStockNumberTab[i] > 9) {
                        rollingStockNumberTab[i] = Integer.parseInt((String.valueOf(rollingStockNumberTab[i]).substring(0, 1))) + Integer.parseInt((String.valueOf(rollingStockNumberTab[i]).substring(1, 2)));
                    }
                    sum += rollingStockNumberTab[i];
                }

                // Checking if control digit matches sum value
                int controlDigit = Integer.parseInt(rollingStockNumber.substring(11, 12));
                // The number is valid when the sum plus the check digit is a multiple of 10. For
                // example, a sum of 57 requires check digit 3.
                if (((sum + controlDigit) % 10) == 0) {
                    return true;
                } else {
                    sum = 10 - (sum % 10);
                    if (sum == 10) {
                        sum = 0;
                    }
                    if (sum == 11) {
                        sum = 1;
                    }
                    if (sum == controlDigit) {
                        return true;
                    } else {
                        return false;
                    }
                }

        }else{
            return false;
        }
    }
}
