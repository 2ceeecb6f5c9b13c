/*
 * Looks for a newer published release by scanning a web page for the first line containing
 * 'data-name="StackMobs V' and comparing the version in it with the version from plugin.yml. It
 * answers true only when they differ, and false when the marker is missing or I/O fails.
 */
package me.galnera.stackmobs;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;

public class Update {

	private final Main main;

    public Update(Main main) {
        this.main = main;
    }

    public boolean verificar() {
        try {
            // The system property "stackmobs.update.url" can replace the default page.
            URL url = new URL(System.getProperty("stackmobs.update.url", "https://dev.bukkit.org/projects/stackmobs/files"));

            InputStream is = url.openStream();
            InputStreamReader isr = new InputStreamReader(is);
            BufferedReader br = new BufferedReader(isr);
            String linha = br.readLine();
            while (linha != null && !linha.contains("data-name=\"StackMobs V")) {
                linha = br.readLine();
            }
            br.close();
            if (linha == null) {
                return false;
            }
            // For '<div class="x" data-name="StackMobs V2.1.0">', partes[3] is "StackMobs V2.1.0"
            // and the version is "2.1.0".
            String[] partes = linha.split("\"");
            String[] palavras = partes[3].split(" ");
            String version = palavras[1].replace("V", "");

    	    String versao = main.getDescription().getVersion();
			return !versao.equals(version);

        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;

    }
}
