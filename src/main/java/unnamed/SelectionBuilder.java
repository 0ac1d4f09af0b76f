/*
 * Joins where-clause pieces with AND and collects their arguments in the same order, so
 * placeholders line up with getArgs().
 */
package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 拼接查询条件：每个条件加括号后以AND连接，参数按顺序收集
 */
public class SelectionBuilder {
    public StringBuilder selection = new StringBuilder();
    private List<String> args = new ArrayList<String>();

    public void add(String sel, String[] selArgs) {
        // Empty clauses are skipped with their args; add("a=?",{"1"}) then add("b=?",{"2"}) gives
        // (a=?) AND (b=?) with args [1, 2].
        if (sel == null || sel.isEmpty()) {
            return;
        }
        if (selection.length() > 0) {
            selection.append(" AND ");
        }
        selection.append('(').append(sel).append(')');
        if (selArgs != null) {
            args.addAll(Arrays.asList(selArgs));
        }
    }

    public String[] getArgs() {
        return args.toArray(new String[args.size()]);
    }
}
