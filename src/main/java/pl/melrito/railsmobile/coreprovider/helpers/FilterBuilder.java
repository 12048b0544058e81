/*
 * Builds an SQL WHERE clause with ? placeholders together with its argument list. Each add call
 * appends one condition and one argument, and build and getArgs read the result without clearing
 * it.
 */
package pl.melrito.railsmobile.coreprovider.helpers;

import java.util.ArrayList;

public class FilterBuilder {
    private String whereClause = "";
    private ArrayList<String> whereArgs = new ArrayList<>();

    public void addLessThan(String columnName, String value) {
        // Null or empty values are skipped entirely, which keeps placeholders and arguments in
        // step. Column names go into the text as given.
        if(value != null && !value.equals("")) {
            whereClause += String.format("%s < ? and ", columnName);
            this.whereArgs.add(value);
        }
    }

    public void addEquals(String columnName, String value) {
        if(value != null && !value.equals("")) {
            whereClause += String.format("%s = ? and ", columnName);
            this.whereArgs.add(value);
        }
    }

    public void addLike(String columnName, String value) {
        if(value != null && !value.equals("")) {
            whereClause += String.format("%s like ? and ", columnName);
            this.whereArgs.add("%" + value + "%");
        }
    }

    public String build() {
        if(whereClause.isEmpty()) {
            return whereClause;
        }

        if(whereClause.endsWith(" and ")) {
            // Cutting four characters drops the trailing "and " but keeps a space. For example,
            // addEquals("a","1") then addLike("b","x") gives "a = ? and b like ? " with the
            // arguments 1 and %x%.
            return whereClause.substring(0, whereClause.length() - 4);
        }

        return whereClause;
    }

    public String[] getArgs() {
        return whereArgs.toArray(new String[whereArgs.size()]);
    }
}
