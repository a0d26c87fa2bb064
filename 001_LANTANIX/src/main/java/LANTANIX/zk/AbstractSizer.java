/*
 * Holds paging state: page size, page count and a current page kept between 1 and pageMax.
 * countSize needs pageSize set first; it derives pageMax from a row total and goes back to page 1,
 * and getOffset turns the current page into a zero-based row offset.
 */
package LANTANIX.zk;

public class AbstractSizer {
    private Long pageSize;
    private Long pageMax;
    private Long currPage;
    
    public Long getPageSize() {
    	return pageSize;
    }
    
    public void setPageSize(Long pageSize) {
    	this.pageSize = pageSize;
    }
    
    public Long getPageMax() {
    	return pageMax;
    }
    
    public void setPageMax(Long pageMax) {
    	this.pageMax = pageMax;
    }
    
    public Long getCurrPage() {
		return currPage;
	}

	public void setCurrPage(Long currPage) {
		if ((null == currPage) || (currPage < 1)) this.currPage = (long) 1;
		else if (currPage > pageMax) this.currPage = pageMax;
		else this.currPage = currPage;
	}

    public void decriment() {
    	if (currPage > 1) currPage--;
    }
    
    public void incriment() {
    	if (currPage < pageMax) currPage++;
    }
    
    public int getOffset() {
    	return (int)((currPage-1)*pageSize);
    }
    
    public void countSize(Long total) {
    	// Example: total 25 with size 10 gives 2, and 20 != 25 raises it to 3; total 0 gives 0,
    	// raised to 1.
    	pageMax = total/pageSize;
    	if (pageMax*pageSize != total || pageMax == 0) pageMax++; // a partly filled last page, or the one empty page
    	currPage = (long) 1;
    }
}
