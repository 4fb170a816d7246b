/*
 * A counter that also holds a memo string and a ResultHolder. The no-argument constructor uses id
 * -1, and a null result leaves the field null.
 */
package app.model2;

public class MemoHolder extends BaseCounter {

    String memo;
    ResultHolder result;

    public MemoHolder() {
        super(-1);
    }

    public MemoHolder(Integer id, ResultHolder result) {
        super(id);
        if (result != null) {
            setResult(result);
        }
    }

    public String getMemo() {
        return memo;
    }

    public ResultHolder getResult() {
        return result;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public void setResult(ResultHolder result) {
        this.result = result;
    }

}
