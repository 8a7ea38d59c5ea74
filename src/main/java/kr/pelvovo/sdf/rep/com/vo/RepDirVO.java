/*
 * Carries three lists of raw maps, one each for all revision entries, directory entries and file
 * entries. Each list is null until set, and the getters return the stored lists themselves.
 */
package kr.pelvovo.sdf.rep.com.vo;

import java.util.List;
import java.util.Map;

public class RepDirVO {
	private List<Map> revisionAllList = null;
	private List<Map> revisionDirList = null;
	private List<Map> revisionFileList = null;
	
	public List<Map> getRevisionAllList() {
		return revisionAllList;
	}
	public void setRevisionAllList(List<Map> revisionAllList) {
		this.revisionAllList = revisionAllList;
	}
	public List<Map> getRevisionDirList() {
		return revisionDirList;
	}
	public void setRevisionDirList(List<Map> revisionDirList) {
		this.revisionDirList = revisionDirList;
	}
	public List<Map> getRevisionFileList() {
		return revisionFileList;
	}
	public void setRevisionFileList(List<Map> revisionFileList) {
		this.revisionFileList = revisionFileList;
	}
	
}
