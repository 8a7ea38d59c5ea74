package egovframework.com.cmm;

import java.util.Locale;

import org.springframework.context.support.ReloadableResourceBundleMessageSource;

/**
 * Stand-in for the eGovernment framework's EgovMessageSource, which no reachable registry serves:
 * the text of a message code from the project's message properties.
 */
public class EgovMessageSource extends ReloadableResourceBundleMessageSource {

	public String getMessage(String code) {
		return getMessage(code, null, Locale.getDefault());
	}
}
