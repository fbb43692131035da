// Stand-in for InstallAnywhere: console input for console actions, read from standard input.
package com.zerog.ia.api.pub;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class ConsoleUtils {

    /** Prints the prompt and the choices numbered from 1; returns the index of the one taken. */
    public int createChoiceListAndGetValue(String prompt, String[] choices) {
        System.out.println(prompt);
        for (int i = 0; i < choices.length; i++) {
            System.out.println("  " + (i + 1) + "- " + choices[i]);
        }
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        while (true) {
            System.out.print("ENTER THE NUMBER OF YOUR CHOICE: ");
            String answer;
            try {
                answer = in.readLine();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            if (answer == null) {
                throw new IllegalStateException("No answer on standard input");
            }
            try {
                int choice = Integer.parseInt(answer.trim());
                if (choice >= 1 && choice <= choices.length) {
                    return choice - 1;
                }
            } catch (NumberFormatException e) {
                // not a number: ask again
            }
        }
    }
}
