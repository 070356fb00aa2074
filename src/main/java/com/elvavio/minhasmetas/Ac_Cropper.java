package com.elvavio.minhasmetas;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.edmodo.cropper.CropImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class Ac_Cropper extends Activity implements View.OnClickListener {

	CropImageView mCropImageView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_cropper);

		Button btnOk = (Button) findViewById(R.id.ac_cropper_button_ok);
		Button btnCancelar = (Button) findViewById(R.id.ac_cropper_button_cancelar);
		btnOk.setOnClickListener(this);
		btnCancelar.setOnClickListener(this);

		mCropImageView = (CropImageView) findViewById(R.id.mCropImageView);
		// The crop box is locked to 4:3.
		mCropImageView.setFixedAspectRatio(true);
		mCropImageView.setAspectRatio(4, 3);

		// Ajusta a imagem para o tamanho da tela.
		mCropImageView.setImageBitmap(Trata_Imagem.decodeSampledBitmapFromResource(
				this, Trata_Imagem.getRealPathFromURI(this, getIntent().getData()), Trata_Imagem.getLarguraTela(this), Trata_Imagem.getAlturaTela(this)));
	}

	@Override
	public void onClick(View view) {
		try {
			// Cria uma nova pasta referente ao aplicativo.
			if (view.getId() == R.id.ac_cropper_button_ok) {
				// The crop always goes to the same file, "Temp", in a folder named after the app
				// on external storage, replacing the previous image.
				File root = new File(Environment.getExternalStorageDirectory() + File.separator + getString(R.string.app_name) + File.separator);
				root.mkdirs();
				final File file = new File(root, "Temp");
				if (file.exists()) file.delete(); // Apaga a imagem da sessao anterior.
				OutputStream fOut = new FileOutputStream(file);

				try {
					//Imagem, Formato de compressao, qualidade (0 a 100, quanto maior melhor).
					Bitmap bitmap = mCropImageView.getCroppedImage();
					// Saved as JPEG at quality 85.
					bitmap.compress(Bitmap.CompressFormat.JPEG, 85, fOut);
					fOut.flush();
				} finally {
					fOut.close(); // Fechado tambem quando salvar falha.
				}

				//Informa o caminho salvo da imagem para a activity chamadora.
				Intent returnIntent = new Intent();
				returnIntent.setData(Uri.fromFile(file));
				setResult(RESULT_OK, returnIntent);
			}

			// Cancel finishes without setResult, so the caller gets RESULT_CANCELED. If saving
			// fails, the message is shown and the screen stays open because finish is skipped.
			finish();

		} catch (Exception e) {
			Toast.makeText(this, getResources().getString(R.string.erro05), Toast.LENGTH_SHORT).show();
		}

	}
}
