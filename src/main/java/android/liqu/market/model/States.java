/*
 * Plain bean with a status code and a message, both strings, reached only through getters and
 * setters.
 */
package android.liqu.market.model;

public class States {

    private String states_code;
    private String message;

    public String getStates_code() {
        return states_code;
    }

    public void setStates_code(String states_code) {
        this.states_code = states_code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

}
