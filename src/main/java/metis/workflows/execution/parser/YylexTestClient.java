/*
 * Reads tokens from standard input and prints each token's numeric id on its own line, stopping
 * after EOF, id 0.
 */
package metis.workflows.execution.parser;

class YylexTestClient {
    public static void main(String argv[]) throws java.io.IOException {          
            Yylex yy = new Yylex(System.in);

            while(true) {
                java_cup.runtime.Symbol s = yy.next_token();
                System.out.println(s.sym);
                if (s.sym == Terminal.EOF) break;
            }
    }
}
