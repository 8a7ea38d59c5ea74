/*
 * Decrypts the pool password as it is set: setPassword passes the stored value to decode, which
 * decrypts it with CommonScrty.decryptedAria together with the current username.
 */
package kr.pelvovo.sdf.commons.dbcp;

import kr.pelvovo.sdf.util.CommonScrty;

import org.apache.commons.dbcp.BasicDataSource;
import org.apache.log4j.Logger;

public class BasicDataSourceEnDe extends BasicDataSource {

	private static final Logger Log = Logger.getLogger(BasicDataSourceEnDe.class);
	
	@Override
	public void setPassword(String password) {
		super.setPassword(decode(password));
	}
	
	/**
	 * DataSource password Decode
	 * @param password
	 * @return decoded password (empty string on failure)
	 */
	private String decode(String password){ 
		String decodeStr = "";
		// The username is read when setPassword runs, so setUsername must be called first for
		// decryption to use it.
		String username = super.getUsername();
		try {
			decodeStr = CommonScrty.decryptedAria(password, username);
		} catch (Exception e) {
			Log.error("\n=====> dataSource password decode error : "+e.getMessage());
		}
		return decodeStr;
	}
}
