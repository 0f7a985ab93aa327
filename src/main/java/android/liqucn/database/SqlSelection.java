package android.liqucn.database;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Builds a where clause with its "?" arguments. Each clause is put in brackets and joined to
 * what is there with AND or OR, in the order appended; empty until a clause is added.
 */
public class SqlSelection {

	private final StringBuilder mWhere = new StringBuilder();
	private final List<String> mParameters = new ArrayList<String>();

	public void appendAndClause(String clause, String[] parameters) {
		appendClause(" AND ", clause, parameters);
	}

	public void appendOrClause(String clause, String[] parameters) {
		appendClause(" OR ", clause, parameters);
	}

	private void appendClause(String op, String clause, String[] parameters) {
		// An empty clause is skipped together with its parameters.
		if (clause == null || clause.length() == 0) {
			return;
		}
		if (mWhere.length() > 0) {
			mWhere.append(op);
		}
		// Clauses are not grouped further, so mixed AND and OR follow SQL precedence: (a) OR (b)
		// AND (c) means (a) OR ((b) AND (c)).
		mWhere.append('(').append(clause).append(')');
		if (parameters != null) {
			mParameters.addAll(Arrays.asList(parameters));
		}
	}

	public String getSelection() {
		return mWhere.toString();
	}

	public String[] getParameters() {
		// In the order their "?" appear in the selection.
		return mParameters.toArray(new String[mParameters.size()]);
	}
}
