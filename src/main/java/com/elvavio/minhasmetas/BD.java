/*
 * Stores goals in a local SQLite database with three linked tables: categories, goals that point
 * at a category, and sub-goals that point at a goal. The helper builds the schema and seeds sample
 * rows the first time the database is created, then offers read, insert, update and delete methods
 * for each table. Each data-access method opens its own database handle and closes it before
 * returning, so callers never hold a connection or cursor between calls. Readers map rows to
 * Categoria, Meta and SubMeta objects by column position, so they depend on the column order in
 * the CREATE statements.
 */
package com.elvavio.minhasmetas;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class BD extends SQLiteOpenHelper {

    private final static String NOME_BD = "bd_minhas_metas";
    /**
     * Version handed to SQLiteOpenHelper; Android calls onCreate when no database file exists, and
     * calls onUpgrade instead of onCreate on existing installs when this number is raised.
     */
    private final static int VERSAO_BD = 1;

    /**
     * Used to read string, integer and drawable resources, both while seeding in onCreate and in
     * the query and image methods.
     */
    Context context;

    public BD(Context context) {
        super(context, NOME_BD, null, VERSAO_BD);
        this.context = context;
    }

    /**
     * Runs only when the database file does not exist yet, so the sample categories, goals and
     * sub-goals below are inserted once per install and are not re-added on later launches.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

        db.execSQL("CREATE TABLE [tb_categoria] (" +
                "  [_id_categoria] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT," +
                "  [nome] CHAR NOT NULL," +
                "  [cor] CHAR NOT NULL);");

        // prazo and data_criacao hold epoch milliseconds, as the seed inserts show; arquivado is 0
        // or 1 and is the flag the goal readers filter on to split active from archived goals.
        db.execSQL("CREATE TABLE [tb_meta] (" +
                "  [_id_meta] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT," +
                "  [_id_categoria] INTEGER REFERENCES [tb_categoria]([_id_categoria])," +
                "  [nome] CHAR NOT NULL," +
                "  [imagem] CHAR NOT NULL," +
                "  [prazo] INTEGER NOT NULL DEFAULT 0," +
                "  [data_criacao] INTEGER NOT NULL DEFAULT 0," +
                "  [arquivado] INTEGER NOT NULL DEFAULT 0);");

        // prazo is declared CHAR, but SQLite's type affinity lets it hold the millisecond numbers
        // written by the seeds, and readSubMeta reads it back with getLong; posicao sets display
        // order and expandido and concluido are 0/1 flags.
        db.execSQL("CREATE TABLE [tb_submeta] (" +
                "  [_id_submeta] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT," +
                "  [_id_meta] INTEGER NOT NULL REFERENCES [tb_meta]([_id_meta])," +
                "  [nome] CHAR NOT NULL," +
                "  [anotacoes] CHAR NOT NULL DEFAULT \"\"," +
                "  [peso] INTEGER NOT NULL DEFAULT 1," +
                "  [prazo] CHAR NOT NULL DEFAULT \"\"," +
                "  [posicao] INTEGER NOT NULL DEFAULT 0," +
                "  [expandido] INTEGER NOT NULL DEFAULT 0," +
                "  [concluido] INTEGER NOT NULL DEFAULT 0);");

        // Seeds five categories with localized names and a colour key each; because the table
        // starts empty, AUTOINCREMENT gives them ids 1 to 5, which the goal seeds below reference
        // by number.
        db.execSQL("insert into tb_categoria (nome, cor) values (\""+context.getResources().getString(R.string.categoria01)+"\",\"deep_purple\");");
        db.execSQL("insert into tb_categoria (nome, cor) values (\""+context.getResources().getString(R.string.categoria02)+"\",\"pink\");");
        db.execSQL("insert into tb_categoria (nome, cor) values (\""+context.getResources().getString(R.string.categoria04)+"\",\"indigo\");");
        db.execSQL("insert into tb_categoria (nome, cor) values (\""+context.getResources().getString(R.string.categoria05)+"\",\"teal\");");
        db.execSQL("insert into tb_categoria (nome, cor) values (\""+context.getResources().getString(R.string.categoria06)+"\",\"green\");");

        // Each sample deadline is the current time plus an offset, stored as epoch milliseconds;
        // for example, if now is the start of a day, this deadline is exactly 24 hours later.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, 1);
        // As the first goal inserted, this row gets _id_meta 1, which all four seeded sub-goals
        // point to; imagem is stored as a plain text key, not as a file path.
        db.execSQL("insert into tb_meta (_id_categoria, nome, imagem, prazo, data_criacao) values (1,\""+context.getResources().getString(R.string.meta_exemplo_01)+"\",\"exemplo2130837564\", "+c.getTimeInMillis()+", "+System.currentTimeMillis()+");");

        // A fresh Calendar is taken before every offset so the offsets do not pile up; reusing c
        // would put this deadline two years and one day ahead instead of two years.
        c = Calendar.getInstance();
        c.add(Calendar.YEAR, 2);
        db.execSQL("insert into tb_meta (_id_categoria, nome, imagem, prazo, data_criacao) values (2,\""+context.getResources().getString(R.string.meta_exemplo_02)+"\",\"exemplo2130837627\", "+c.getTimeInMillis()+", "+System.currentTimeMillis()+");");

        c = Calendar.getInstance();
        c.add(Calendar.MONTH, 6);
        db.execSQL("insert into tb_meta (_id_categoria, nome, imagem, prazo, data_criacao) values (2,\""+context.getResources().getString(R.string.meta_exemplo_03)+"\",\"exemplo2130837624\", "+c.getTimeInMillis()+", "+System.currentTimeMillis()+");");

        c = Calendar.getInstance();
        c.add(Calendar.YEAR, 1);
        db.execSQL("insert into tb_meta (_id_categoria, nome, imagem, prazo, data_criacao) values (3,\""+context.getResources().getString(R.string.meta_exemplo_04)+"\",\"exemplo2130837637\", "+c.getTimeInMillis()+", "+System.currentTimeMillis()+");");

        c = Calendar.getInstance();
        c.add(Calendar.MONTH, 6);
        db.execSQL("insert into tb_meta (_id_categoria, nome, imagem, prazo, data_criacao) values (3,\""+context.getResources().getString(R.string.meta_exemplo_05)+"\",\"exemplo2130837566\", "+c.getTimeInMillis()+", "+System.currentTimeMillis()+");");

        c = Calendar.getInstance();
        c.add(Calendar.MONTH, 4);
        db.execSQL("insert into tb_meta (_id_categoria, nome, imagem, prazo, data_criacao) values (4,\""+context.getResources().getString(R.string.meta_exemplo_06)+"\",\"exemplo2130837629\", "+c.getTimeInMillis()+", "+System.currentTimeMillis()+");");

        c = Calendar.getInstance();
        c.add(Calendar.MONTH, 6);
        db.execSQL("insert into tb_meta (_id_categoria, nome, imagem, prazo, data_criacao) values (4,\""+context.getResources().getString(R.string.meta_exemplo_07)+"\",\"exemplo2130837598\", "+c.getTimeInMillis()+", "+System.currentTimeMillis()+");");

        c = Calendar.getInstance();
        c.add(Calendar.YEAR, 2);
        db.execSQL("insert into tb_meta (_id_categoria, nome, imagem, prazo, data_criacao) values (4,\""+context.getResources().getString(R.string.meta_exemplo_08)+"\",\"exemplo2130837628\", "+c.getTimeInMillis()+", "+System.currentTimeMillis()+");");

        c = Calendar.getInstance();
        c.add(Calendar.MONTH, 3);
        db.execSQL("insert into tb_meta (_id_categoria, nome, imagem, prazo, data_criacao) values (5,\""+context.getResources().getString(R.string.meta_exemplo_09)+"\",\"exemplo2130837608\", "+c.getTimeInMillis()+", "+System.currentTimeMillis()+");");

        // All four seeded sub-goals share this deadline, one day from the time of creation.
        c = Calendar.getInstance();
        c.add(Calendar.DATE, 1);

        // The sub-goals get posicao 1 to 4 so readSubMeta lists them in this order; only the first
        // is stored expanded, and their peso values are 2, 2, 3 and 2.
        db.execSQL("insert into tb_submeta (_id_meta, nome, anotacoes, peso, prazo, posicao, expandido) values (1,\""+context.getResources().getString(R.string.meta_exemplo_01_submeta_01)+"\", \""+context.getResources().getString(R.string.meta_exemplo_01_submeta_01_descricao)+"\", 2, "+c.getTimeInMillis()+", 1, 1);");
        db.execSQL("insert into tb_submeta (_id_meta, nome, anotacoes, peso, prazo, posicao, expandido) values (1,\""+context.getResources().getString(R.string.meta_exemplo_01_submeta_02)+"\", \""+context.getResources().getString(R.string.meta_exemplo_01_submeta_02_descricao)+"\", 2, "+c.getTimeInMillis()+", 2, 0);");
        db.execSQL("insert into tb_submeta (_id_meta, nome, anotacoes, peso, prazo, posicao, expandido) values (1,\""+context.getResources().getString(R.string.meta_exemplo_01_submeta_03)+"\", \""+context.getResources().getString(R.string.meta_exemplo_01_submeta_03_descricao)+"\", 3, "+c.getTimeInMillis()+", 3, 0);");
        db.execSQL("insert into tb_submeta (_id_meta, nome, anotacoes, peso, prazo, posicao, expandido) values (1,\""+context.getResources().getString(R.string.meta_exemplo_01_submeta_04)+"\", \""+context.getResources().getString(R.string.meta_exemplo_01_submeta_04_descricao)+"\", 2, "+c.getTimeInMillis()+", 4, 0);");
    }


    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    // Image
    private String saveImagefromResource(int imagem_id) {

        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), imagem_id);

        String caminho_imagem;

        try {
            //Create the parent path
            File root = new File(Environment.getExternalStorageDirectory()
                    + File.separator + context.getResources().getString(R.string.app_name) + File.separator);
            // Creates any missing directories; its boolean result is not checked, so a failure
            // here shows up as an exception when the output stream is opened.
            root.mkdirs();

            //Create the file
            File sdImageMainDirectory = new File(root, "m" + String.valueOf(System.currentTimeMillis()));
            Uri outputFileUri = Uri.fromFile(sdImageMainDirectory);
            caminho_imagem = outputFileUri.getPath();
            OutputStream fOut = new FileOutputStream(sdImageMainDirectory);

            //Saving the bitmap
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
            fOut.flush();
            fOut.close();
        } catch (Exception e) {
            // Any failure, including a null bitmap from an undecodable resource (which makes
            // compress throw), is reported to the caller only as an empty path.
            caminho_imagem = "";
        }

        return caminho_imagem;
    }

    // Categoria
    public Categoria readOneCategoria(int id_categoria){
        Categoria categoria = new Categoria();
        SQLiteDatabase db = getReadableDatabase();

        Cursor cursor = db.rawQuery("Select * from tb_categoria where _id_categoria = " + id_categoria, null);
        if (cursor.moveToFirst()) {
            // Indices follow the CREATE order of tb_categoria: 0 is the id, 1 the name, 2 the
            // colour.
            categoria.setId(cursor.getInt(0));
            categoria.setNome(cursor.getString(1));
            categoria.setCor(cursor.getString(2));
        }

        cursor.close();
        db.close();

        return categoria;
    }

    /**
     * Returns categories sorted by name in descending order, cut off at the count held in the
     * numero_maximo_de_categorias resource; an empty table gives an empty list.
     */
    public List<Categoria> readCategoria(){
        List<Categoria> lista = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();

        int limite = context.getResources().getInteger(R.integer.numero_maximo_de_categorias);

        Cursor cursor = db.rawQuery("Select * from tb_categoria ORDER BY nome DESC LIMIT "+limite, null);
        if (cursor.moveToFirst()) {
            do {
                Categoria categoria = new Categoria();

                categoria.setId(cursor.getInt(0));
                categoria.setNome(cursor.getString(1));
                categoria.setCor(cursor.getString(2));

                lista.add(categoria);
            } while (cursor.moveToNext());
        }

        cursor.close();
        db.close();

        return lista;
    }

    /**
     * Inserts the row, then asks SQLite for last_insert_rowid on the same handle; since the id
     * column is an INTEGER PRIMARY KEY it equals the rowid, so this is the new category's id, and
     * 0 is returned only if the query yields no row.
     */
    public int insertCategoria(Categoria categoria){
        SQLiteDatabase db = getWritableDatabase();

        ContentValues cv = new ContentValues();
        cv.put("nome", categoria.getNome());
        cv.put("cor", categoria.getCor());

        db.insert("tb_categoria", null, cv);

        Cursor cursor = db.rawQuery("SELECT last_insert_rowid();", null);
        int id_categoria;
        if (cursor.moveToFirst()) {
            id_categoria = cursor.getInt(0);
        }else{
            id_categoria = 0;
        }

        cursor.close();
        db.close();

        return id_categoria;
    }

    /**
     * Overwrites name and colour of the row whose id matches the object's id; if no row has that
     * id, nothing changes.
     */
    public void updateCategoria(Categoria categoria){
        SQLiteDatabase db = getWritableDatabase();

        ContentValues cv = new ContentValues();
        cv.put("nome", categoria.getNome());
        cv.put("cor", categoria.getCor());

        db.update("tb_categoria", cv, "_id_categoria = "+categoria.getId(), null);

        db.close();
    }

    /**
     * Removes only the category row with the object's id; this method does not modify tb_meta.
     */
    public void deleteCategoria(Categoria categoria){
        SQLiteDatabase db = getWritableDatabase();

        db.delete("tb_categoria", "_id_categoria = "+categoria.getId(), null);

        db.close();
    }

    // Meta
    public List<Meta> readMeta(int id_categoria){
        List<Meta> lista = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();

        Cursor cursor = db.rawQuery("Select * from tb_meta where arquivado = 0 and _id_categoria = "+id_categoria, null);
        if (cursor.moveToFirst()) {
            do {
                Meta meta = new Meta();

                // Indices follow the CREATE order of tb_meta: id, category id, name, image,
                // deadline, creation time, archived flag.
                meta.setId(cursor.getInt(0));
                meta.setId_categoria(cursor.getInt(1));
                meta.setNome(cursor.getString(2));
                meta.setImagem(cursor.getString(3));
                meta.setPrazo(cursor.getLong(4));
                meta.setData_criacao(cursor.getLong(5));
                meta.setArquivado(cursor.getInt(6));

                lista.add(meta);
            } while (cursor.moveToNext());
        }

        cursor.close();
        db.close();

        return lista;
    }

    /**
     * Finds a goal by id whether or not it is archived; an unmatched id returns a Meta with no
     * setters called.
     */
    public Meta readOneMeta(int id_meta){
        Meta meta = new Meta();
        SQLiteDatabase db = getReadableDatabase();

        Cursor cursor = db.rawQuery("Select * from tb_meta where _id_meta = "+id_meta, null);
        if (cursor.moveToFirst()) {
            meta.setId(cursor.getInt(0));
            meta.setId_categoria(cursor.getInt(1));
            meta.setNome(cursor.getString(2));
            meta.setImagem(cursor.getString(3));
            meta.setPrazo(cursor.getLong(4));
            meta.setData_criacao(cursor.getLong(5));
            meta.setArquivado(cursor.getInt(6));
        }

        cursor.close();
        db.close();

        return meta;
    }

    /**
     * Returns every non-archived goal across all categories, unordered.
     */
    public List<Meta> readAllMeta(){
        List<Meta> lista = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();

        Cursor cursor = db.rawQuery("Select * from tb_meta where arquivado = 0", null);
        if (cursor.moveToFirst()) {
            do {
                Meta meta = new Meta();

                meta.setId(cursor.getInt(0));
                meta.setId_categoria(cursor.getInt(1));
                meta.setNome(cursor.getString(2));
                meta.setImagem(cursor.getString(3));
                meta.setPrazo(cursor.getLong(4));
                meta.setData_criacao(cursor.getLong(5));
                meta.setArquivado(cursor.getInt(6));

                lista.add(meta);
            } while (cursor.moveToNext());
        }

        cursor.close();
        db.close();

        return lista;
    }

    /**
     * Same mapping as readAllMeta but selects only goals with arquivado = 1.
     */
    public List<Meta> readMetaArquivada(){
        List<Meta> lista = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();

        Cursor cursor = db.rawQuery("Select * from tb_meta where arquivado = 1", null);
        if (cursor.moveToFirst()) {
            do {
                Meta meta = new Meta();

                meta.setId(cursor.getInt(0));
                meta.setId_categoria(cursor.getInt(1));
                meta.setNome(cursor.getString(2));
                meta.setImagem(cursor.getString(3));
                meta.setPrazo(cursor.getLong(4));
                meta.setData_criacao(cursor.getLong(5));
                meta.setArquivado(cursor.getInt(6));

                lista.add(meta);
            } while (cursor.moveToNext());
        }

        cursor.close();
        db.close();

        return lista;
    }

    /**
     * Sets data_criacao to the current time here, so the value stored comes from this call, not
     * from any field on the Meta; the new id is fetched with last_insert_rowid as in
     * insertCategoria.
     */
    public int insertMeta(Meta meta){
        SQLiteDatabase db = getWritableDatabase();

        ContentValues cv = new ContentValues();
        cv.put("_id_categoria", meta.getId_categoria());
        cv.put("nome", meta.getNome());
        cv.put("imagem", meta.getImagem());
        cv.put("prazo", meta.getPrazo());
        cv.put("arquivado", meta.isArquivado());
        cv.put("data_criacao", System.currentTimeMillis());

        db.insert("tb_meta", null, cv);

        Cursor cursor = db.rawQuery("SELECT last_insert_rowid();", null);
        int id_meta;
        if (cursor.moveToFirst()) {
            id_meta = cursor.getInt(0);
        }else{
            id_meta = 0;
        }

        cursor.close();
        db.close();

        return id_meta;
    }

    /**
     * Rewrites every column except data_criacao, so a goal keeps its original creation time
     * through edits and archiving.
     */
    public void updateMeta(Meta meta){
        SQLiteDatabase db = getWritableDatabase();

        ContentValues cv = new ContentValues();
        cv.put("_id_categoria", meta.getId_categoria());
        cv.put("nome", meta.getNome());
        cv.put("imagem", meta.getImagem());
        cv.put("prazo", meta.getPrazo());
        cv.put("arquivado", meta.isArquivado());

        db.update("tb_meta", cv, "_id_meta = "+meta.getId(), null);

        db.close();
    }

    /**
     * Removes the goal row only; this method does not touch tb_submeta.
     */
    public void deleteMeta(Meta meta){
        SQLiteDatabase db = getWritableDatabase();

        db.delete("tb_meta", "_id_meta = "+meta.getId(), null);

        db.close();
    }

    // SubMeta
    public List<SubMeta> readSubMeta(int id_meta){
        List<SubMeta> lista = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();

        Cursor cursor = db.rawQuery("Select * from tb_submeta where _id_meta = "+id_meta+" order by posicao", null);
        if (cursor.moveToFirst()) {
            do {
                SubMeta subMeta = new SubMeta();

                subMeta.setId(cursor.getInt(0));
                subMeta.setId_meta(cursor.getInt(1));
                subMeta.setNome(cursor.getString(2));
                subMeta.setAnotacoes(cursor.getString(3));
                subMeta.setPeso(cursor.getInt(4));
                subMeta.setPrazo(cursor.getLong(5));
                subMeta.setPosicao(cursor.getInt(6));
                subMeta.setExpandido(cursor.getInt(7));
                subMeta.setConcluido(cursor.getInt(8));

                lista.add(subMeta);
            } while (cursor.moveToNext());
        }

        cursor.close();
        db.close();

        return lista;
    }

    /**
     * Unlike the category and goal inserts, this returns no id; a caller that needs the new
     * sub-goal's id has to read it back, for example through readSubMeta.
     */
    public void insertSubMeta(SubMeta subMeta){
        SQLiteDatabase db = getWritableDatabase();

        ContentValues cv = new ContentValues();
        cv.put("_id_meta", subMeta.getId_meta());
        cv.put("nome", subMeta.getNome());
        cv.put("anotacoes", subMeta.getAnotacoes());
        cv.put("prazo", subMeta.getPrazo());
        cv.put("peso", subMeta.getPeso());
        cv.put("posicao", subMeta.getPosicao());
        cv.put("expandido", subMeta.getExpandido());
        cv.put("concluido", subMeta.getConcluido());

        db.insert("tb_submeta", null, cv);

        db.close();
    }

    /**
     * Writes all columns including _id_meta, so changing that field moves the sub-goal to another
     * goal, and changing posicao reorders it in readSubMeta's results.
     */
    public void updateSubMeta(SubMeta subMeta){
        SQLiteDatabase db = getWritableDatabase();

        ContentValues cv = new ContentValues();
        cv.put("_id_meta", subMeta.getId_meta());
        cv.put("nome", subMeta.getNome());
        cv.put("anotacoes", subMeta.getAnotacoes());
        cv.put("peso", subMeta.getPeso());
        cv.put("prazo", subMeta.getPrazo());
        cv.put("posicao", subMeta.getPosicao());
        cv.put("expandido", subMeta.getExpandido());
        cv.put("concluido", subMeta.getConcluido());

        db.update("tb_submeta", cv, "_id_submeta = "+subMeta.getId(), null);

        db.close();
    }

    /**
     * Deletes one sub-goal by id without renumbering the others, so posicao values may have gaps
     * afterwards; readSubMeta's ordering still works because it only sorts by posicao.
     */
    public void deleteSubMeta(SubMeta subMeta){
        SQLiteDatabase db = getWritableDatabase();

        db.delete("tb_submeta", "_id_submeta = "+subMeta.getId(), null);

        db.close();
    }

}
