package it.qualador.senosederespalla;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ixnotro.MoreAppsListActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import it.qualador.senosederespalla.utils.ControlloConnessione;
import it.qualador.senosederespalla.utils.Pack;
import it.qualador.senosederespalla.utils.PackAdapter;
import it.qualador.senosederespalla.utils.ScoreloopApplication;
import it.qualador.senosederespalla.utils.ScoreloopApplication.GamePlaySessionStatus;

/**
 * The launcher: lists the packs in the app's external files folder and plays the one tapped.
 */
public class PackListActivity extends Activity {

	private View elenco;
	private Pannello pannello;
	private List<String> livelli;
	private int livello;
	private boolean scoperto;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!ControlloConnessione.controllaConnessione(this)) {
			ControlloConnessione.lanciaNotifica(this);
		}

		elenco = getLayoutInflater().inflate(R.layout.packlist, null);
		setContentView(elenco);

		final File[] cartelle = getExternalFilesDir(null).listFiles(File::isDirectory);
		Arrays.sort(cartelle);
		List<Pack> packs = new ArrayList<Pack>();
		for (File cartella : cartelle) {
			List<String> immagini = livelli(cartella);
			packs.add(new Pack(cartella.getName(), immagini.isEmpty() ? "" : immagini.get(0)));
		}

		ListView lista = (ListView) findViewById(R.id.packlist);
		lista.setAdapter(new PackAdapter(this, R.layout.row_item, packs));
		lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				gioca(livelli(cartelle[position]));
			}
		});

		findViewById(R.id.play_ads).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(PackListActivity.this, MoreAppsListActivity.class));
			}
		});
	}

	// Le immagini del pack in ordine di nome; quelle che finiscono per "_" le legge Pannello
	private static List<String> livelli(File cartella) {
		List<String> immagini = new ArrayList<String>();
		for (File f : cartella.listFiles()) {
			if (f.isFile() && !f.getName().endsWith("_"))
				immagini.add(f.getPath());
		}
		Collections.sort(immagini);
		return immagini;
	}

	private void gioca(List<String> immagini) {
		if (immagini.isEmpty())
			return;
		livelli = immagini;
		livello = 0;
		scoperto = false;
		ScoreloopApplication.setGamePlaySessionStatus(GamePlaySessionStatus.NORMAL);

		BitmapFactory.Options dimensioni = new BitmapFactory.Options();
		dimensioni.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(livelli.get(0), dimensioni);

		CountDownTimer timer = new CountDownTimer(5000, 1000) {
			public void onTick(long millisUntilFinished) {
			}

			public void onFinish() {
				scoperto = true;
				pannello.mostraSenzafiltro();
			}
		};
		pannello = new Pannello(this, livelli.get(0), dimensioni.outWidth / 2, dimensioni.outHeight / 2, timer);
		pannello.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (scoperto)
					prossimoLivello(timer);
			}
		});
		setContentView(pannello);
	}

	private void prossimoLivello(CountDownTimer timer) {
		scoperto = false;
		livello++;
		if (livello < livelli.size()) {
			pannello.startNewLevel(livelli.get(livello));
			timer.start();
		} else {
			ScoreloopApplication.setGamePlaySessionStatus(GamePlaySessionStatus.NONE);
			setContentView(elenco);
		}
	}
}
