package ru.renvaren.isil;

// finds or creates the personal chat of two users; its answer is the chat id as plain text
public class zapros_ls_newchat extends Thread {
    private String opanent;
    private String login;
    private String otvet;

    public void start(String opanent, String login) {
        this.opanent = opanent;
        this.login = login;
        start();
    }

    @Override
    public void run() {
        otvet = zapros_server.post("ls_newchat.php", "opanent", opanent, "login", login);
    }

    public String answer() {
        return otvet;
    }
}
