/*
 * Checks that the office search and template forms open with their layouts. The search form has
 * its company field and sends SPOfficeSearch without any input, and the template form hides its
 * action bar.
 */
package net.brisavel.app.forms;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import com.landano.tfc.R;

import org.junit.Test;

import net.brisavel.app.FormTestCase;

public class UnlinkedSubscriptionFormsTest extends FormTestCase {

	@Test
	public void officeSearchAndTemplateFormsOpenWithTheirLayouts() {
		OfficeSearchForm search = start(OfficeSearchForm.class);
		assertNotNull(search.findViewById(R.id.Company_Edit));
		waitFor(() -> server.calls().stream().anyMatch(c -> c.name().equals("SPOfficeSearch")));
		TempletForm templet = start(TempletForm.class);
		assertFalse(templet.getSupportActionBar().isShowing());
	}
}
